/*
 * Checks OceanTimer's daily run limit, its cooldowns and its business-day rollover by setting its
 * static fields directly. Before each test the date is refreshed and the count, upgrade level,
 * both deadlines (-1 for none) and the membership grade are reset, because all of them are shared
 * static state.
 */
package com.melvavex.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvavex.config.ConfigManager;

import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OceanTimerTest {

    @BeforeEach
    void clear() {
        OceanTimer.refreshDate();
        OceanTimer.todayCount = 0;
        OceanTimer.upgradeLevel = 0;
        OceanTimer.internalDeadlineMs = -1;
        OceanTimer.hudEndMs = -1;
        ConfigManager.membershipGrade = 0;
    }

    @Test
    void dailyLimitFollowsTheUpgradeAndStopsArrivals() {
        // Upgrade level 0 allows 10 runs a day and level 9 allows 20.
        assertEquals(10, OceanTimer.getDailyLimit());
        OceanTimer.upgradeLevel = 9;
        assertEquals(20, OceanTimer.getDailyLimit());
        // Reading the limit from info text sets the level back from it: 17 runs gives level 3 and
        // 11 gives 0, with or without a space before the colon.
        OceanTimer.onDailyInfo("일일 제한 횟수 : 17회");
        assertEquals(3, OceanTimer.upgradeLevel);
        OceanTimer.onDailyInfo("일일 제한 횟수: 11회");
        assertEquals(0, OceanTimer.upgradeLevel);

        // At the limit an arrival is ignored: no deadline is set and the count stays at 10.
        OceanTimer.todayCount = 10;
        OceanTimer.onArrival();
        assertEquals(-1, OceanTimer.internalDeadlineMs);
        assertEquals(10, OceanTimer.todayCount);
    }

    @Test
    void lastRunOfTheDayAndPrestigeHaveNoCooldown() {
        // The arrival at count 9 is the day's last run, so no HUD cooldown starts.
        OceanTimer.todayCount = 9;
        OceanTimer.onArrival();
        OceanTimer.startHudCooldown();
        assertEquals(-1, OceanTimer.hudEndMs);

        OceanTimer.todayCount = 2;
        // Grade 3 also skips the cooldown, while grade 0 starts one that ends in the future.
        ConfigManager.membershipGrade = 3;
        OceanTimer.startHudCooldown();
        assertEquals(-1, OceanTimer.hudEndMs);
        ConfigManager.membershipGrade = 0;
        OceanTimer.startHudCooldown();
        assertTrue(OceanTimer.hudEndMs > System.currentTimeMillis());
    }

    @Test
    void countResetsWhenTheBusinessDayChangesAtThree() {
        OceanTimer.todayCount = 7;
        // With the date unchanged, refreshDate reports false and keeps the count.
        assertEquals(false, OceanTimer.refreshDate());
        assertEquals(7, OceanTimer.todayCount);

        // A stale date makes it report true, zero the count and store today's business date, which
        // is the previous calendar day before 03:00; at 02:30 on the 5th it is the 4th.
        OceanTimer.businessDate = "2000-01-01";
        assertTrue(OceanTimer.refreshDate());
        assertEquals(0, OceanTimer.todayCount);
        LocalDateTime now = LocalDateTime.now();
        String expected = (now.getHour() < 3 ? now.minusDays(1) : now).toLocalDate().toString();
        assertEquals(expected, OceanTimer.businessDate);
    }
}
