package com.melvavex.timer;

/**
 * "떡밥을 뿌려라" 스킬 활성화 메시지 감지 후 5분 쿨타임 시작.
 */
public class BaitTimer {

    public static boolean enabled = false;
    public static final double COOLDOWN_SECONDS = 5 * 60.0;

    private static final String TRIGGER = "떡밥을뿌려라스킬을활성화했습니다";

    /** 채팅에서 스킬 활성화 메시지 감지 (공백, !, . 무시) */
    public static void onChat(String normalizedMsg) {
        if (!enabled || normalizedMsg == null) return;
        // Removing whitespace, '!' and '.' lets TRIGGER match however the message spaces or
        // punctuates the phrase.
        String stripped = normalizedMsg.replaceAll("[\\s!.]", "");
        if (stripped.contains(TRIGGER)) {
            TimerManager.setCraft(TimerManager.BAIT_KEY, COOLDOWN_SECONDS);
        }
    }
}
