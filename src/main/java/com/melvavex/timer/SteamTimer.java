/*
 * Counts milk steams in progress, capped at seven, and gives them all one chained countdown under
 * STEAM_KEY. Each started steam adds its reduced duration to that timer's end. Each collect
 * message lowers the count, and the timer is removed once the count reaches zero. restore rebuilds
 * the count and the timer from saved values.
 */
package com.melvavex.timer;

import com.melvavex.chat.ChatNormalizer;
import com.melvavex.config.ConfigManager;
import com.melvavex.skill.SkillManager;

public class SteamTimer {

    public static final double DURATION_SECONDS = 60.0;
    public static final int MAX_QUEUE = 7;

    private static final String START_MARKER   = "우유 스팀을 시작했습니다";
    private static final String COLLECT_MARKER = "우유 스팀을 수거했습니다";

    public static boolean enabled = true;

    private static int pendingCount = 0;

    public static void onSteamStart(String rawMsg, String normalized) {
        if (!enabled || normalized == null) return;
        if (!normalized.contains(START_MARKER)) return;

        int delta = ChatNormalizer.extractCompactDelta(rawMsg == null ? normalized : rawMsg.strip());
        if (delta <= 0) return;

        double seconds = SkillManager.applySteamReduction(DURATION_SECONDS);
        // With no timer running, three 60-second starts put the end 180 seconds ahead. Starts past
        // the cap of seven are ignored.
        for (int i = 0; i < delta && pendingCount < MAX_QUEUE; i++) {
            pendingCount++;
            TimerManager.addCraft(TimerManager.STEAM_KEY, seconds);
        }
        ConfigManager.save();
    }

    public static void onCollect(String normalized) {
        if (normalized == null || !normalized.contains(COLLECT_MARKER)) return;
        // A collect with nothing pending is ignored, so the count never goes negative.
        if (pendingCount <= 0) return;
        pendingCount--;
        if (pendingCount <= 0) {
            pendingCount = 0;
            TimerManager.removeCraft(TimerManager.STEAM_KEY);
        }
        ConfigManager.save();
    }

    public static int getPendingCount() { return pendingCount; }

    public static double getRemaining() {
        return TimerManager.get(TimerManager.STEAM_KEY);
    }

    public static boolean hasAnyInfo() { return pendingCount > 0; }

    public static void clearAll() {
        pendingCount = 0;
        TimerManager.removeCraft(TimerManager.STEAM_KEY);
    }

    public static void restore(long expiryMs, int pending) {
        pendingCount = Math.max(0, Math.min(MAX_QUEUE, pending));
        if (pendingCount > 0 && expiryMs > 0) {
            if (expiryMs > System.currentTimeMillis()) {
                TimerManager.setCraftExpiry(TimerManager.STEAM_KEY, expiryMs);
            } else {
                // An expired saved timer is kept as -1 seconds with no expiry, so it shows as
                // finished until collected.
                TimerManager.setCraft(TimerManager.STEAM_KEY, -1.0);
            }
        } else {
            pendingCount = 0;
            TimerManager.removeCraft(TimerManager.STEAM_KEY);
        }
    }
}
