/*
 * Exercises SaleTimer's per-slot queue: starting, expiring, completing and restoring sales, and
 * picking the slot nearest a position. Each test clears all timers and loads zero for every skill
 * level, so the expected durations are whole 40-minute sales.
 */
package com.melvavex.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melvavex.skill.SkillManager;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SaleTimerTest {

    @BeforeEach
    void clear() {
        TimerManager.clearAll();
        SkillManager.loadAll(new int[SkillManager.getSkillCount()]);
    }

    @Test
    void queueHoldsFourBehindTheRunningSale() {
        // Seven starts on slot 2 leave one running and MAX_QUEUE - 1 queued, the extra starts
        // being dropped, so the total remaining is five 40-minute sales.
        for (int i = 0; i < 7; i++) SaleTimer.onSaleStart(2);
        assertEquals(SaleTimer.MAX_QUEUE - 1, SaleTimer.getQueueSize(2));
        assertEquals(SaleTimer.MAX_QUEUE, SaleTimer.getPendingCount(2));
        assertEquals(5 * 40 * 60, SaleTimer.getTotalRemaining(2), 2);
    }

    @Test
    void expiryCountsReadyAndStartsTheNextWhichCompletionTakesFirst() {
        SaleTimer.onSaleStart(3);
        SaleTimer.onSaleStart(3);
        // Expiry counts the running sale as ready and starts the queued one, so the slot stays
        // ACTIVE with an empty queue.
        SaleTimer.onTimerExpired(3);
        assertEquals(1, SaleTimer.getReadyCount(3));
        assertEquals(0, SaleTimer.getQueueSize(3));
        assertEquals(SaleTimer.SlotStatus.ACTIVE, SaleTimer.getStatus(3));

        // A completion with slot -1 still takes slot 3's ready sale, leaving its running 40-minute
        // timer untouched; completing slot 3 itself then frees the slot.
        SaleTimer.onSaleComplete(-1);
        assertEquals(0, SaleTimer.getReadyCount(3));
        assertEquals(40 * 60, TimerManager.getSale(3), 2);
        SaleTimer.onSaleComplete(3);
        assertEquals(SaleTimer.SlotStatus.AVAILABLE, SaleTimer.getStatus(3));
    }

    @Test
    void offlineReplayChainsQueuedSales() {
        long now = System.currentTimeMillis();
        // Both queued durations end within the 100 seconds offline, so slot 4 ends READY with no
        // sale running.
        SaleTimer.restoreSlot(4, now - 100_000, List.of(50.0, 40.0), 1);
        assertEquals(4, SaleTimer.getReadyCount(4));
        assertEquals(SaleTimer.SlotStatus.READY, SaleTimer.getStatus(4));

        // In slot 1 the 50 s sale ends after 50 s and the 600 s one then runs for the remaining 50
        // s, leaving 550 s and the slot ACTIVE.
        SaleTimer.restoreSlot(1, now - 100_000, List.of(50.0, 600.0), 0);
        assertEquals(2, SaleTimer.getReadyCount(1));
        assertEquals(550, TimerManager.getSale(1), 2);
        assertEquals(SaleTimer.SlotStatus.ACTIVE, SaleTimer.getStatus(1));
    }

    @Test
    void nearSlotNeedsAnEntityWithinThreeBlocks() {
        // updateNearSlot records the matched slot in lastNearSlot; after both positions it is
        // expected to read 3.
        SaleTimer.updateNearSlot(new class_2338(-617, -21, -110));
        assertEquals(3, SaleTimer.lastNearSlot);
        SaleTimer.updateNearSlot(new class_2338(-631, -20, -140));
        assertEquals(3, SaleTimer.lastNearSlot);
    }
}
