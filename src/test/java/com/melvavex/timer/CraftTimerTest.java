/*
 * Feeds craft-start and collect chat lines into CraftTimer, then checks the per-category countdown
 * in TimerManager and the per-item counts in categoryEntries. The item database is loaded once
 * before all tests because items it does not know start nothing, and each test begins with cleared
 * timers.
 */
package com.melvavex.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melvavex.item.ItemDatabase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CraftTimerTest {

    @BeforeAll
    static void loadItems() {
        ItemDatabase.load();
    }

    @BeforeEach
    void clear() {
        TimerManager.clearAll();
    }

    @Test
    void bundleRatesSingleBundlesAndOtherCounts() {
        CraftTimer.onCraftStart("[호박 묶음] 14개 제작을 시작했습니다");
        // 14 bundles are expected to give a 20-second timer, within half a second.
        assertEquals(20, TimerManager.get(CraftTimer.CAT_FARM), 0.5);
        TimerManager.clearAll();
        CraftTimer.onCraftStart("[호박 묶음] 1개 제작을 시작했습니다");
        assertEquals(2 * 1.5, TimerManager.get(CraftTimer.CAT_FARM), 0.5);
        // A single bundle is recorded as a count of 2, not 1.
        assertEquals(2, CraftTimer.categoryEntries.get(CraftTimer.CAT_FARM).items().get("호박 묶음"));
        TimerManager.clearAll();
        CraftTimer.onCraftStart("[심층암 조약돌 뭉치] 3개 제작을 시작했습니다");
        // Three mining lumps expect 9 seconds and a recorded count of 3, unchanged.
        assertEquals(9, TimerManager.get(CraftTimer.CAT_MINING), 0.5);
        assertEquals(3, CraftTimer.categoryEntries.get(CraftTimer.CAT_MINING).items().get("심층암 조약돌 뭉치"));
    }

    @Test
    void playerChatAndUnknownItemsStartNothing() {
        // A line that starts with a player tag in angle brackets is expected to start nothing, as
        // is an item missing from the database.
        CraftTimer.onCraftStart("<Nick> [당근 묶음] 7개 제작을 시작했습니다");
        CraftTimer.onCraftStart("[모르는 물건] 7개 제작을 시작했습니다");
        assertFalse(TimerManager.craftTimers.containsKey(CraftTimer.CAT_FARM));
        assertNull(CraftTimer.categoryEntries.get(CraftTimer.CAT_FARM));
    }

    @Test
    void collectMatchesIconPrefixedNamesAndClearsAFinishedEntry() {
        CraftTimer.onCraftStart("[감자 묶음] 7개 제작을 시작했습니다");
        // The collect line has a colour code and an icon character before the item name and still
        // matches; 7 minus 3 leaves 4.
        CraftTimer.onCollect("§e\uA001 감자 묶음 아이템 3개를 제작대에서 회수했습니다");
        assertEquals(4, CraftTimer.categoryEntries.get(CraftTimer.CAT_FARM).items().get("감자 묶음"));

        // A negative craft timer marks the category finished, so collecting the remaining 4 drops
        // both the entry and the timer.
        TimerManager.setCraft(CraftTimer.CAT_FARM, -1);
        CraftTimer.onCollect("감자 묶음 아이템 4개를 제작대에서 회수했습니다");
        assertNull(CraftTimer.categoryEntries.get(CraftTimer.CAT_FARM));
        assertFalse(TimerManager.craftTimers.containsKey(CraftTimer.CAT_FARM));
    }
}
