/*
 * Starts the flower category timer in TimerManager at 600 seconds, which is ten minutes.
 */
package com.melvavex.timer;

public class FlowerTimer {

    public static final double DURATION_SECONDS = 600;

    public static void start() {
        TimerManager.setCraft(CraftTimer.CAT_FLOWER, DURATION_SECONDS);
    }
}
