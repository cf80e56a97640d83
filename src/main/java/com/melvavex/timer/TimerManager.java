/*
 * Holds every countdown in two pairs of maps, one pair for crafts and one for sales. Each pair
 * stores an absolute expiry in epoch milliseconds and a displayed remaining-seconds value under an
 * integer key. Fixed negative keys name single timers, perfume slots take keys from -10 downward,
 * and sale keys are NPC slot numbers. tick recomputes the displayed values from the expiries,
 * calls the completion callback when a timer crosses zero, and prunes stale entries. The other
 * timer classes write through setCraft, addCraft and setSale, and read back through get and
 * getSale.
 */
package com.melvavex.timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TimerManager {

    public static final int DUNGEON_KEY    = -1;
    public static final int MEGAPHONE_KEY  = -2;
    public static final int OCEAN_KEY      = -3;
    public static final int BAIT_KEY       = -4;
    public static final int STEAM_KEY      = -5;

    public static final int PERFUME_KEY_BASE = -10;
    /**
     * Slot 0 maps to -10 and slot 4 to -14, below every fixed key.
     */
    public static int perfumeKey(int slot) { return PERFUME_KEY_BASE - slot; }
    /**
     * The inverse of perfumeKey: -12 gives 2, and any key outside -10..-14, such as STEAM_KEY,
     * gives -1.
     */
    public static int perfumeSlotOf(int key) {
        int slot = PERFUME_KEY_BASE - key;
        return (slot >= 0 && slot < PerfumeTimer.SLOT_COUNT) ? slot : -1;
    }

    /**
     * A displayed value can exist without an expiry entry, which is how finished markers are
     * stored.
     */
    public static final Map<Integer, Double> craftTimers = new HashMap<>();
    public static final Map<Integer, Double> saleTimers  = new HashMap<>();
    private static final Map<Integer, Long> craftExpiryMs = new HashMap<>();
    private static final Map<Integer, Long> saleExpiryMs  = new HashMap<>();
    private static CompletionCallback completionCallback = null;

    public interface CompletionCallback {
        void onComplete(int key, boolean isSale);
    }

    public static void setCompletionCallback(CompletionCallback cb) {
        completionCallback = cb;
    }

    public static void tick() {
        tickMap(craftTimers, craftExpiryMs, false);
        tickMap(saleTimers, saleExpiryMs, true);
    }

    private static void tickMap(Map<Integer, Double> display, Map<Integer, Long> expiryMap, boolean isSale) {
        // Only keys with an expiry are updated; entries without one keep their stored value.
        if (expiryMap.isEmpty()) return;
        long now = System.currentTimeMillis();
        List<Integer> toRemove = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : expiryMap.entrySet()) {
            int key = e.getKey();
            long expiry = e.getValue();
            double prev = display.getOrDefault(key, 0.0);
            double next = (expiry - now) / 1000.0;
            display.put(key, next);
            // Fires only on the tick where the value goes from positive to zero or below, so each
            // expiry is reported once. prev defaults to 0 for a key with no displayed value, so
            // such a key does not fire.
            if (prev > 0 && next <= 0 && completionCallback != null)
                completionCallback.onComplete(key, isSale);
            // Entries are kept five seconds past expiry. After that, sales are dropped, perfume
            // and steam entries stay until their collect handlers remove them, and other craft
            // keys are dropped only once their CraftTimer category has no items.
            if (next <= -5.0) {
                if (isSale) { toRemove.add(key); }
                else if (perfumeSlotOf(key) >= 0 || key == STEAM_KEY) { /* kept until collected */ }
                else {
                    CraftTimer.CategoryEntry entry = CraftTimer.categoryEntries.get(key);
                    if (entry == null || entry.items().isEmpty()) {
                        CraftTimer.categoryEntries.remove(key);
                        toRemove.add(key);
                    }
                }
            }
        }
        // Removal waits until after the loop because the expiry map is being iterated.
        for (int key : toRemove) {
            expiryMap.remove(key);
            display.remove(key);
        }
    }

    public static void setCraft(int key, double seconds) {
        // A non-positive duration clears the expiry but still stores the value, marking the key as
        // finished; SteamTimer.restore uses -1.0 this way.
        if (seconds > 0) {
            long expiry = System.currentTimeMillis() + toMillis(seconds);
            craftExpiryMs.put(key, expiry);
            craftTimers.put(key, seconds);
        } else {
            craftExpiryMs.remove(key);
            craftTimers.put(key, seconds);
        }
    }

    public static void addCraft(int key, double seconds) {
        if (seconds <= 0) return;
        long now = System.currentTimeMillis();
        long base = now;
        Long existing = craftExpiryMs.get(key);
        // Chains onto an expiry still in the future: with 30 seconds left, adding 60 sets the
        // expiry 90 seconds out. The displayed value is then recomputed from that expiry.
        if (existing != null && existing > now) base = existing;
        long expiry = base + toMillis(seconds);
        craftExpiryMs.put(key, expiry);
        craftTimers.put(key, (expiry - now) / 1000.0);
    }

    public static void setCraftExpiry(int key, long expiryMs) {
        long now = System.currentTimeMillis();
        double remaining = (expiryMs - now) / 1000.0;
        // An expiry already in the past is ignored, leaving any existing entry as it was.
        if (remaining > 0) {
            craftExpiryMs.put(key, expiryMs);
            craftTimers.put(key, remaining);
        }
    }

    public static void setSale(int key, double seconds) {
        if (seconds > 0) {
            long expiry = System.currentTimeMillis() + toMillis(seconds);
            saleExpiryMs.put(key, expiry);
            saleTimers.put(key, seconds);
        } else {
            // Unlike setCraft, a non-positive sale duration removes the key entirely.
            saleExpiryMs.remove(key);
            saleTimers.remove(key);
        }
    }

    public static void setSaleExpiry(int key, long expiryMs) {
        long now = System.currentTimeMillis();
        double remaining = (expiryMs - now) / 1000.0;
        if (remaining > 0) {
            saleExpiryMs.put(key, expiryMs);
            saleTimers.put(key, remaining);
        }
    }

    public static void removeCraft(int key) {
        craftTimers.remove(key);
        craftExpiryMs.remove(key);
    }

    public static void removeSale(int key) {
        saleTimers.remove(key);
        saleExpiryMs.remove(key);
    }

    public static double getSale(int key) {
        Long expiry = saleExpiryMs.get(key);
        // Computed from the clock, so the value stays current between ticks and turns negative
        // after expiry.
        if (expiry != null) return (expiry - System.currentTimeMillis()) / 1000.0;
        return saleTimers.getOrDefault(key, 0.0);
    }

    public static void set(int key, double seconds) {
        setCraft(key, seconds);
    }

    public static double get(int key) {
        Long expiry = craftExpiryMs.get(key);
        if (expiry != null) return (expiry - System.currentTimeMillis()) / 1000.0;
        return craftTimers.getOrDefault(key, 0.0);
    }

    public static void clearAll() {
        craftTimers.clear();
        saleTimers.clear();
        craftExpiryMs.clear();
        saleExpiryMs.clear();
        // Also resets the dependent state in CraftTimer, SaleTimer and SteamTimer, so no category,
        // queue or count outlives the cleared timers.
        CraftTimer.categoryEntries.clear();
        SaleTimer.resetAllStatus();
        SteamTimer.clearAll();
    }

    /**
     * Writes only expiries, one property per key named prefix plus key. Entries with no expiry,
     * such as finished markers, are not written.
     */
    public static void saveExpiriesTo(Properties props, String craftPrefix, String salePrefix) {
        for (Map.Entry<Integer, Long> e : craftExpiryMs.entrySet())
            props.setProperty(craftPrefix + e.getKey(), String.valueOf(e.getValue()));
        for (Map.Entry<Integer, Long> e : saleExpiryMs.entrySet())
            props.setProperty(salePrefix + e.getKey(), String.valueOf(e.getValue()));
    }

    private static long toMillis(double seconds) {
        // Rounded up, so 0.0004 seconds becomes 1 ms and a positive duration never becomes 0.
        return (long) Math.ceil(seconds * 1000.0);
    }
}
