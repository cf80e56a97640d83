/*
 * Drives MegaphoneTimer with chat lines, each passed both with colour codes and as plain text,
 * plus a membership grade, and checks the cooldown set under TimerManager's megaphone key.
 */
package com.melvavex.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MegaphoneTimerTest {

    @BeforeEach
    void clear() {
        TimerManager.clearAll();
        // The name carries surrounding spaces; the tests expect it to match "멜바" in chat all the
        // same.
        MegaphoneTimer.setDisplayName("  멜바 ");
    }

    @Test
    void remainingTimeInSecondsOnly() {
        // A cooldown notice sets the timer straight from its seconds, 45 here.
        MegaphoneTimer.onChat("확성기 쿨타임 중입니다. (남은 시간: 45초)", "확성기 쿨타임 중입니다. (남은 시간: 45초)", 0);
        assertEquals(45, TimerManager.get(TimerManager.MEGAPHONE_KEY), 1);
    }

    @Test
    void ownMessageStartsTheGradesCooldown() {
        // Grade 1 expects 7 minutes and grade 2 expects 5; a colour code and a space before the
        // colon still count as the player's own message.
        MegaphoneTimer.onChat("[확성기] 멜바: 안녕", "[확성기] 멜바: 안녕", 1);
        assertEquals(7 * 60, TimerManager.get(TimerManager.MEGAPHONE_KEY), 1);
        MegaphoneTimer.onChat("[확성기] §e멜바 : 안녕", "[확성기] 멜바 : 안녕", 2);
        assertEquals(5 * 60, TimerManager.get(TimerManager.MEGAPHONE_KEY), 1);
    }

    @Test
    void othersMessagesAndOtherPhrasesStartNothing() {
        MegaphoneTimer.onChat("[확성기] 누군가: 안녕", "[확성기] 누군가: 안녕", 0);
        // After a command is sent, the player's own message starts the cooldown only once it
        // contains that text; grade 0 gives 10 minutes.
        MegaphoneTimer.onCommandSent("내 광고");
        MegaphoneTimer.onChat("[확성기] 멜바: 다른 말", "[확성기] 멜바: 다른 말", 0);
        assertNull(TimerManager.craftTimers.get(TimerManager.MEGAPHONE_KEY));
        MegaphoneTimer.onChat("[확성기] 멜바: 오늘의 내 광고!", "[확성기] 멜바: 오늘의 내 광고!", 0);
        assertEquals(10 * 60, TimerManager.get(TimerManager.MEGAPHONE_KEY), 1);
    }
}
