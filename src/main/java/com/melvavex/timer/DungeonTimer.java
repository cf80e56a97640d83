/*
 * Starts a thirty-minute dungeon timer in TimerManager, either once per key press through tick or
 * directly through start.
 */
package com.melvavex.timer;

public class DungeonTimer {

    public static final double DURATION_SECONDS = 30 * 60;

    private static boolean wasPressed = false;
    public static int keyCode = 0;

    // 키를 누르는 순간(이전 틱에 눌려 있지 않았을 때)에만 시작
    public static void tick(boolean isPressed) {
        if (isPressed && !wasPressed) {
            start();
        }
        // Kept so that holding the key does not restart the timer on later ticks.
        wasPressed = isPressed;
    }

    public static void start() {
        TimerManager.setCraft(TimerManager.DUNGEON_KEY, DURATION_SECONDS);
    }
}
