/*
 * Manages sales at five NPCs, one slot per NPC. Each slot has a running countdown in
 * TimerManager's sale maps, a local queue of further durations, and a count of finished sales not
 * yet collected. onSaleStart picks a duration from the recently clicked item, then either starts
 * it or queues it. onTimerExpired moves a finished sale into the ready count and starts the next
 * queued duration. onSaleComplete consumes a ready sale or else cancels the running one.
 * refreshStatus derives the displayed status from these three pieces of state, restoreSlot
 * rebuilds them from saved expiry times, and updateNearSlot records which NPC the player stands
 * near.
 */
package com.melvavex.timer;

import com.melvavex.chat.ChatNormalizer;
import com.melvavex.config.ConfigManager;
import com.melvavex.skill.SkillManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import org.lwjgl.glfw.GLFW;

public class SaleTimer {

    public static final int SLOT_COUNT = 5;
    public static final int MAX_QUEUE = 5;

    public static final double WEAK_SECONDS   = 30.0 * 60.0;
    public static final double NORMAL_SECONDS = 40.0 * 60.0;
    public static final double HEALTH_SECONDS = 50.0 * 60.0;

    /**
     * NONE is the state after a reset, before any sale or restore. AVAILABLE marks a slot emptied
     * by a collection.
     */
    public enum SlotStatus { NONE, ACTIVE, READY, AVAILABLE }

    public record NpcInfo(String name, class_2338 pos) {}

    /**
     * The array index is the slot number that every other method uses.
     */
    public static final NpcInfo[] NPCS = {
            new NpcInfo("에반", new class_2338(-631, -20, -136)),
            new NpcInfo("리아", new class_2338(-628, -21, -126)),
            new NpcInfo("조이", new class_2338(-627, -21, -115)),
            new NpcInfo("잭",   new class_2338(-617, -21, -112)),
            new NpcInfo("폴",   new class_2338(-618, -21, -122)),
    };

    private static final SlotStatus[] statuses = new SlotStatus[SLOT_COUNT];
    /**
     * Queued durations in seconds, already reduced, in start order. The head is started when the
     * running sale leaves the slot.
     */
    private static final List<List<Double>> queues = new ArrayList<>();
    /**
     * Sales whose timer has run out but which have not yet been collected.
     */
    private static final int[] readyCounts = new int[SLOT_COUNT];

    public static int lastNearSlot = -1;
    /**
     * Set by recordSaleItemClick and read once by onSaleStart to choose the base duration.
     */
    public static String pendingItemName = null;
    public static long pendingItemAt = 0L;
    private static final long PENDING_ITEM_EXPIRE_MS = 120_000L;

    public static boolean enabled = true;
    public static boolean hudFolded = false;
    public static int foldKeyCode = GLFW.GLFW_KEY_P;

    static {
        // The queues must exist before resetAllStatus clears them.
        for (int i = 0; i < SLOT_COUNT; i++) queues.add(new ArrayList<>());
        resetAllStatus();
    }

    public static void toggleHudFold() {
        hudFolded = !hudFolded;
    }

    public static void recordSaleItemClick(String itemName) {
        if (itemName == null || itemName.isBlank()) return;
        pendingItemName = itemName;
        pendingItemAt = System.currentTimeMillis();
    }

    public static void onSaleStart(int npcSlot) {
        if (!enabled) return;
        if (npcSlot < 0 || npcSlot >= SLOT_COUNT) return;

        double baseSeconds = NORMAL_SECONDS;
        // A click counts only within two minutes of the sale start. When it is used, it is
        // cleared, so a later sale with no new click gets the normal duration. A click that has
        // expired stays stored but is ignored.
        if (pendingItemName != null && System.currentTimeMillis() - pendingItemAt < PENDING_ITEM_EXPIRE_MS) {
            String n = ChatNormalizer.forMatch(pendingItemName);
            if (n.contains("쇠약한"))      baseSeconds = WEAK_SECONDS;
            else if (n.contains("건강한")) baseSeconds = HEALTH_SECONDS;
            pendingItemName = null;
        }
        // The skill reduction is applied before queueing, so queued values are final durations.
        double reduced = SkillManager.applySaleReduction(baseSeconds);

        if (isRunning(npcSlot)) {
            List<Double> queue = queues.get(npcSlot);
            // While one sale runs, the queue holds at most MAX_QUEUE - 1 entries, giving five
            // sales per NPC. An extra start is dropped, but the slot is still marked ACTIVE.
            if (queue.size() < MAX_QUEUE - 1) queue.add(reduced);
        } else {
            TimerManager.setSale(npcSlot, reduced);
        }
        statuses[npcSlot] = SlotStatus.ACTIVE;
        ConfigManager.save();
    }

    public static void onSaleComplete(int npcSlot) {
        // An out-of-range slot falls back to the first slot with a ready sale, then the first
        // READY status, then the first ACTIVE one.
        if (npcSlot < 0 || npcSlot >= SLOT_COUNT) {
            npcSlot = findCollectableSlot();
        }
        if (npcSlot < 0) return;

        // A ready sale is consumed first. Only when none is ready is the running sale cancelled
        // and the next queued one started.
        if (readyCounts[npcSlot] > 0) {
            readyCounts[npcSlot]--;
        } else if (isRunning(npcSlot)) {
            TimerManager.removeSale(npcSlot);
            startNext(npcSlot);
        }
        refreshStatus(npcSlot);
        ConfigManager.save();
    }

    public static void onTimerExpired(int npcSlot) {
        if (npcSlot < 0 || npcSlot >= SLOT_COUNT) return;
        // The finished sale is counted before startNext, so refreshStatus then sees either the new
        // running sale or the ready one.
        readyCounts[npcSlot]++;
        startNext(npcSlot);
        refreshStatus(npcSlot);
        ConfigManager.save();
    }

    private static void startNext(int npcSlot) {
        List<Double> queue = queues.get(npcSlot);
        if (queue.isEmpty()) return;
        double seconds = queue.remove(0);
        TimerManager.setSale(npcSlot, seconds);
    }

    private static void refreshStatus(int npcSlot) {
        if (isRunning(npcSlot)) {
            statuses[npcSlot] = SlotStatus.ACTIVE;
        } else if (readyCounts[npcSlot] > 0) {
            statuses[npcSlot] = SlotStatus.READY;
        } else {
            // Drops any leftover expired sale entry, so getSale returns 0 for an AVAILABLE slot.
            TimerManager.removeSale(npcSlot);
            statuses[npcSlot] = SlotStatus.AVAILABLE;
        }
    }

    private static int findCollectableSlot() {
        for (int i = 0; i < SLOT_COUNT; i++)
            if (readyCounts[i] > 0) return i;
        for (int i = 0; i < SLOT_COUNT; i++)
            if (statuses[i] == SlotStatus.READY) return i;
        for (int i = 0; i < SLOT_COUNT; i++)
            if (statuses[i] == SlotStatus.ACTIVE) return i;
        return -1;
    }

    public static boolean isRunning(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return false;
        // Reads the live expiry, so a sale counts as running right up to its expiry time, even
        // between ticks.
        return TimerManager.getSale(slot) > 0;
    }

    public static int getReadyCount(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return 0;
        return readyCounts[slot];
    }

    public static int getQueueSize(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return 0;
        return queues.get(slot).size();
    }

    public static int getPendingCount(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return 0;
        // Counts every sale the NPC still holds: the ready ones, the running one and the queued
        // ones.
        return readyCounts[slot] + (isRunning(slot) ? 1 : 0) + queues.get(slot).size();
    }

    public static double getTotalRemaining(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return 0.0;
        double running = TimerManager.getSale(slot);
        // Queued time is added only while a sale runs; an idle slot reports 0.
        if (running <= 0) return 0.0;
        double total = running;
        for (double d : queues.get(slot)) total += d;
        return total;
    }

    public static double getFrontRemaining(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return 0.0;
        double running = TimerManager.getSale(slot);
        return running > 0 ? running : 0.0;
    }

    public static SlotStatus getStatus(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return SlotStatus.NONE;
        return statuses[slot];
    }

    public static void setStatus(int slot, SlotStatus status) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        statuses[slot] = status;
    }

    public static void restoreSlot(int slot, long expiryMs, List<Double> queue, int readyCount) {
        if (slot < 0 || slot >= SLOT_COUNT) return;

        List<Double> pending = new ArrayList<>();
        if (queue != null) pending.addAll(queue);

        long now = System.currentTimeMillis();
        int ready = Math.max(0, readyCount);
        // Example: the expiry was ten minutes ago, the queue is [1800.0] and readyCount is 0. The
        // loop counts one ready sale and moves the cursor to twenty minutes from now, so the slot
        // ends ACTIVE with one ready sale and an empty queue. An expiry of 0 skips the loop.
        long cursor = expiryMs;

        // Replay sales that finished while offline, chaining queued durations.
        while (cursor > 0 && cursor <= now) {
            ready++;
            if (pending.isEmpty()) {
                cursor = 0L;
                break;
            }
            // Durations are rounded up to whole milliseconds, matching TimerManager.
            cursor += (long) Math.ceil(pending.remove(0) * 1000.0);
        }

        readyCounts[slot] = ready;
        queues.get(slot).clear();
        queues.get(slot).addAll(pending);

        // When nothing is running and nothing is ready, the slot's status is left unchanged.
        if (cursor > now) {
            TimerManager.setSaleExpiry(slot, cursor);
            statuses[slot] = SlotStatus.ACTIVE;
        } else if (ready > 0) {
            statuses[slot] = SlotStatus.READY;
        }
    }

    public static void updateNearSlot(class_2338 entityPos) {
        if (entityPos == null) return;
        int best = -1;
        double bestDistSq = Double.MAX_VALUE;
        for (int i = 0; i < NPCS.length; i++) {
            class_2338 npc = NPCS[i].pos();
            double dx = npc.method_10263() - entityPos.method_10263();
            double dy = npc.method_10264() - entityPos.method_10264();
            double dz = npc.method_10260() - entityPos.method_10260();
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq < bestDistSq) { bestDistSq = distSq; best = i; }
        }
        // Only an NPC within squared distance 9 (three blocks) updates the slot; otherwise the
        // previous value stays.
        if (best >= 0 && bestDistSq <= 9.0) lastNearSlot = best;
    }

    public static void resetAllStatus() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            statuses[i] = SlotStatus.NONE;
            readyCounts[i] = 0;
            if (i < queues.size()) queues.get(i).clear();
        }
    }

    public static boolean allStatus(SlotStatus target) {
        // Returns true only when every slot has the target status.
        for (SlotStatus s : statuses) if (s != target) return false;
        return true;
    }

    public static List<Double> getQueueSnapshot(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return new ArrayList<>();
        // Returns a copy, so callers cannot change the live queue.
        return new ArrayList<>(queues.get(slot));
    }
}
