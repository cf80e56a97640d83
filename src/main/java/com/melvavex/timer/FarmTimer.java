package com.melvavex.timer;

/**
 * @file        FarmTimer.java
 * @description 경작 카테고리 15분 타이머를 시작합니다.
 */
public class FarmTimer {

    /**
     * 15 * 60 = 900 seconds on the 경작 category.
     */
    public static final double DURATION_SECONDS = 15 * 60;

    public static void start() {
        TimerManager.setCraft(CraftTimer.CAT_FIELD, DURATION_SECONDS);
    }
}
