package com.melvavex.server;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.OptionalLong;

/**
 * 채널 재부팅 시각 계산.
 *
 * - 스폰 : 05:00 + ((ch-1) % 4) 시간, 매일
 * - 야생 : 06:10 + (ch-1)*10분 (24시간 주기), 매일
 * - 아일랜드 : 05:10/20/30/40/50 중 (ch-1)%5 번째, 매일
 * - 마을  : 0,1,3,4,5 시 중 (ch-1)%5 번째 + 6시간 간격 4회 (각 분 0) 중 최솟값
 * - 그 외 : 빈 결과
 */
public final class RebootCalculator {

    private RebootCalculator() {}

    public static OptionalLong secondsUntil(String type, int ch) {
        // A null type or a channel of 0 or below yields empty.
        if (type == null || ch <= 0) return OptionalLong.empty();

        switch (type) {
            case "스폰": {
                int hour = 5 + (ch - 1) % 4;
                return OptionalLong.of(nextOccurrenceSecs(LocalTime.of(hour, 0)));
            }
            case "야생": {
                // The modulo wraps past midnight. Example: ch 108 gives 370+1070 = 1440, which
                // wraps to 0, so 00:00.
                int totalMin = (6 * 60 + 10 + (ch - 1) * 10) % (24 * 60);
                int hour = totalMin / 60;
                int min = totalMin % 60;
                return OptionalLong.of(nextOccurrenceSecs(LocalTime.of(hour, min)));
            }
            case "아일랜드": {
                int[] minutes = {10, 20, 30, 40, 50};
                int idx = (ch - 1) % 5;
                int hour = 5;
                int min = minutes[idx];
                return OptionalLong.of(nextOccurrenceSecs(LocalTime.of(hour, min)));
            }
            case "마을": {
                int[] baseHours = {0, 1, 3, 4, 5};
                int baseHour = baseHours[(ch - 1) % 5];
                // This takes four times 6 hours apart and returns the soonest. Example: ch 2 gives
                // 01, 07, 13 and 19.
                long best = Long.MAX_VALUE;
                for (int i = 0; i < 4; ++i) {
                    int hour = (baseHour + i * 6) % 24;
                    long secs = nextOccurrenceSecs(LocalTime.of(hour, 0));
                    best = Math.min(best, secs);
                }
                return OptionalLong.of(best);
            }
            // "사냥" is parsed by the tracker but has no schedule here.
            default:
                return OptionalLong.empty();
        }
    }

    /** 오늘의 target 시각이 지났으면 내일로 forward. 현재시각 기준 양수 초. */
    private static long nextOccurrenceSecs(LocalTime target) {
        // This uses the system default time zone.
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = now.toLocalDate().atTime(target);
        // A target equal to now counts as passed, so the result is always positive and at most one
        // day.
        if (!next.isAfter(now)) {
            next = next.plusDays(1);
        }
        return Duration.between(now, next).getSeconds();
    }
}
