package com.melvavex.timer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @file        CleanupTimer.java
 * @description 탭리스트의 '아이템 청소 시간' 줄에서 남은 청소 시간을 읽어 타이머로 추적합니다.
 */
public class CleanupTimer {

    // ── 공개 상태 ────────────────────────────────────────────────────
    public static boolean alertEnabled = false;  // 알람 켜짐/꺼짐
    /** true = 이 서버는 청소 시간 정보가 없음 */
    public static boolean noInfo = false;

    // ── 정규식 ────────────────────────────────────────────────────────
    // 탭리스트에서 시간 추출  예: "아이템 청소 시간 : 6분 13초"
    private static final Pattern MIN_PATTERN = Pattern.compile("(\\d+)분");
    private static final Pattern SEC_PATTERN = Pattern.compile("(\\d+)초");

    /** 탭 텍스트 업데이트 처리 */
    public static void onTabUpdate(String tabText) {
        if (!alertEnabled || tabText == null) return;

        // Only the first line containing the cleanup label is used, because every branch after the
        // label check returns.
        for (String rawLine : tabText.split("\n")) {
            // 색상코드 + 아이콘 제거
            String clean = rawLine
                .replaceAll("§.", "")
                .replaceAll("[\\uE000-\\uF8FF]", "")
                .trim();

            if (!clean.contains("아이템 청소 시간")) continue;

            // 분, 초 파싱
            Matcher mm = MIN_PATTERN.matcher(clean);
            Matcher ms = SEC_PATTERN.matcher(clean);
            boolean hasMin = mm.find();
            boolean hasSec = ms.find();

            // A cleanup line with neither minutes nor seconds marks the server as having no info
            // and drops the cleanup timer.
            if (!hasMin && !hasSec) {
                // 정보 없음 서버
                noInfo = true;
                TimerManager.removeCraft(CraftTimer.CAT_CLEANUP);
                return;
            }

            int min = hasMin ? Integer.parseInt(mm.group(1)) : 0;
            int sec = hasSec ? Integer.parseInt(ms.group(1)) : 0;
            // Example: "6분 13초" gives 6*60+13 = 373 seconds, and a lone "45초" gives 45.
            double totalSec = min * 60.0 + sec;

            noInfo = false;
            // A zero reading still clears noInfo but leaves any existing timer as it is.
            if (totalSec > 0) TimerManager.setCraft(CraftTimer.CAT_CLEANUP, totalSec);
            return;
        }
    }
}
