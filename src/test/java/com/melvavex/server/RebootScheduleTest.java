/*
 * Checks reboot countdowns against a local reference that counts seconds to the next wall-clock
 * time. It also checks that the shared channel tracker reads a server type and channel number from
 * names in parentheses.
 */
package com.melvavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

class RebootScheduleTest {

    private static long untilNext(int hour, int minute) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = now.toLocalDate().atTime(LocalTime.of(hour, minute));
        // A time at or before now rolls to the same time tomorrow, so the reference always lies in
        // (0, 86400] seconds.
        if (!next.isAfter(now)) next = next.plusDays(1);
        return Duration.between(now, next).getSeconds();
    }

    @Test
    void eachServerTypesSchedule() {
        // The 2-second tolerance covers the clock moving between the reference call and the
        // checked call.
        assertEquals(untilNext(6, 0), RebootCalculator.secondsUntil("스폰", 6).getAsLong(), 2);
        assertEquals(untilNext(7, 40), RebootCalculator.secondsUntil("야생", 10).getAsLong(), 2);
        assertEquals(untilNext(5, 10), RebootCalculator.secondsUntil("아일랜드", 6).getAsLong(), 2);
        // The "마을" schedule has four times six hours apart, so the expected value is the smallest
        // of the four waits; at 10:00 that is 5 hours, to 15:00.
        long village = Math.min(Math.min(untilNext(3, 0), untilNext(9, 0)), Math.min(untilNext(15, 0), untilNext(21, 0)));
        assertEquals(village, RebootCalculator.secondsUntil("마을", 3).getAsLong(), 2);
        // An empty result is expected for "사냥" on channel 1 and for channel 0 of any type.
        assertTrue(RebootCalculator.secondsUntil("사냥", 1).isEmpty());
        assertTrue(RebootCalculator.secondsUntil("스폰", 0).isEmpty());
    }

    @Test
    void channelIsReadFromBracketedNames() {
        // The tracker is a singleton, so each tryParse builds on the state the previous call left.
        ServerChannelTracker tracker = ServerChannelTracker.getInstance();
        tracker.tryParse("§6(아일랜드12) 보스");
        assertEquals("아일랜드", tracker.getServerType());
        assertEquals(12, tracker.getChannel());
        // 99999999999 does not fit in an int, so the channel stays 12 while the server type still
        // changes.
        tracker.tryParse("(마을99999999999)");
        assertEquals("마을", tracker.getServerType());
        assertEquals(12, tracker.getChannel());
        // A name without parentheses is not taken, so the type stays at the last parsed value.
        tracker.tryParse("야생3");
        assertEquals("마을", tracker.getServerType());
    }
}
