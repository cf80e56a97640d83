/*
 * Tracks up to five perfume crafts as countdown entries in TimerManager's shared craft map, one
 * entry per slot under the key perfumeKey(slot). A chat line that contains both start markers
 * reserves one slot for each started item, each with the fixed forty-minute duration. A matching
 * collect line frees one finished slot. Slot state lives only in TimerManager: a slot is free when
 * it has no entry, running when its value is positive, and finished when its value is zero or
 * below. The query methods read those same entries for the HUD.
 */
package com.melvavex.timer;

import com.melvavex.chat.ChatNormalizer;
import com.melvavex.config.ConfigManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerfumeTimer {

    public static final int SLOT_COUNT = 5;
    /**
     * 2400 seconds, used for every craft unless chat parsing is switched on and yields a positive
     * value.
     */
    public static final double DURATION_SECONDS = 40.0 * 60.0;

    public static final boolean USE_CHAT_DURATION = false;

    private static final String START_MARKER_ITEM = "향장품";
    private static final String START_MARKER_VERB = "제조를 시작했습니다";
    /**
     * Captures minutes and optional seconds, written in any Unicode decimal digits, which
     * parseUnicodeInt then converts.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile(
            "([\\p{Nd}]+)\\s*분(?:\\s*([\\p{Nd}]+)\\s*초)?");
    private static final Pattern SECONDS_ONLY_PATTERN = Pattern.compile(
            "([\\p{Nd}]+)\\s*초");

    /**
     * Each row is a set of words that must all appear in the line; the line matches if any one row
     * matches.
     */
    public static final String[][] COLLECT_KEYWORDS = {
            {"향장품", "수령했습니다"}
    };

    public static boolean enabled = true;
    public static boolean hudFolded = false;

    public static void toggleHudFold() {
        hudFolded = !hudFolded;
    }

    public static void onCraftStart(String rawMsg, String normalized) {
        if (!enabled || normalized == null) return;
        if (!normalized.contains(START_MARKER_ITEM) || !normalized.contains(START_MARKER_VERB)) return;

        double seconds = DURATION_SECONDS;
        if (USE_CHAT_DURATION) {
            seconds = parseDurationSeconds(normalized);
        }
        // parseDurationSeconds returns 0 when nothing matches, which falls back to the fixed
        // duration.
        if (seconds <= 0.0) seconds = DURATION_SECONDS;

        // The delta is the number of crafts started by this message. The stripped raw text is
        // preferred, and the normalized text is used when no raw text is given.
        int delta = ChatNormalizer.extractCompactDelta(rawMsg == null ? normalized : rawMsg.strip());
        if (delta <= 0) return;

        // One slot is taken per started item, and items beyond the free slots are dropped. The
        // config is saved once, after the loop.
        for (int i = 0; i < delta; i++) {
            int slot = allocateSlot();
            if (slot < 0) break;
            TimerManager.setCraft(TimerManager.perfumeKey(slot), seconds);
        }
        ConfigManager.save();
    }

    public static void onCollect(String normalized) {
        if (normalized == null || COLLECT_KEYWORDS.length == 0) return;
        if (!matchesCollect(normalized)) return;
        releaseOne();
    }

    private static boolean matchesCollect(String normalized) {
        for (String[] keywords : COLLECT_KEYWORDS) {
            if (keywords.length == 0) continue;
            boolean all = true;
            for (String kw : keywords) {
                if (!normalized.contains(kw)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    /**
     * Frees only the lowest-numbered finished slot and never touches a running one. Nothing
     * happens if no slot has finished.
     */
    public static void releaseOne() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            Double t = TimerManager.craftTimers.get(TimerManager.perfumeKey(i));
            if (t != null && t <= 0) {
                TimerManager.removeCraft(TimerManager.perfumeKey(i));
                ConfigManager.save();
                return;
            }
        }
    }

    /**
     * Empty slots are chosen first, then finished ones, which setCraft then overwrites. Returns -1
     * when all five slots are running.
     */
    private static int allocateSlot() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!TimerManager.craftTimers.containsKey(TimerManager.perfumeKey(i))) return i;
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            Double t = TimerManager.craftTimers.get(TimerManager.perfumeKey(i));
            if (t != null && t <= 0) return i;
        }
        return -1;
    }

    /**
     * For example, "12분 30초" gives 12*60+30 = 750, "45초" alone gives 45, and text with no match
     * gives 0.
     */
    private static double parseDurationSeconds(String normalized) {
        Matcher m = DURATION_PATTERN.matcher(normalized);
        if (m.find()) {
            int minutes = ChatNormalizer.parseUnicodeInt(m.group(1));
            int secs = 0;
            if (m.group(2) != null) {
                secs = ChatNormalizer.parseUnicodeInt(m.group(2));
            }
            return minutes * 60.0 + secs;
        }
        Matcher s = SECONDS_ONLY_PATTERN.matcher(normalized);
        if (s.find()) {
            return ChatNormalizer.parseUnicodeInt(s.group(1));
        }
        return 0.0;
    }

    public static int activeCount() {
        int count = 0;
        for (int i = 0; i < SLOT_COUNT; i++) {
            Double t = TimerManager.craftTimers.get(TimerManager.perfumeKey(i));
            if (t != null && t > 0) count++;
        }
        return count;
    }

    public static boolean hasAnyInfo() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (TimerManager.craftTimers.containsKey(TimerManager.perfumeKey(i))) return true;
        }
        return false;
    }

    public static double shortestRemaining() {
        double shortest = Double.MAX_VALUE;
        for (int i = 0; i < SLOT_COUNT; i++) {
            Double t = TimerManager.craftTimers.get(TimerManager.perfumeKey(i));
            if (t != null && t > 0 && t < shortest) shortest = t;
        }
        // A result of 0.0 means no slot is running.
        return shortest == Double.MAX_VALUE ? 0.0 : shortest;
    }

    public static boolean hasCompleted() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            Double t = TimerManager.craftTimers.get(TimerManager.perfumeKey(i));
            if (t != null && t <= 0) return true;
        }
        return false;
    }

    public static void clearAll() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            TimerManager.removeCraft(TimerManager.perfumeKey(i));
        }
    }
}
