/*
 * Covers jobs started by keys, the tab list footer and the boss bar: a dungeon key bound in the
 * settings screen, the F7, F8, F9 and F12 hotkeys, the item cleanup countdown and the reboot
 * countdown. Each test reads TimerManager state or the rendered text, and any static flags a test
 * changes are set back because reset leaves them alone.
 */
package com.melvavex;

import static com.melvavex.GameClient.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvavex.config.ConfigScreen;
import com.melvavex.server.RebootCalculator;
import com.melvavex.timer.CleanupTimer;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.DungeonTimer;
import com.melvavex.timer.TimerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 키, 탭 목록, 보스바로 시작하는 작업들 (던전, 단축키, 청소, 재부팅). */
class KeyJobsTest {

    @BeforeEach
    void reset() {
        GameClient.reset();
    }

    @Test
    void dungeonKeySetInSettingsStartsThirtyMinutes() {
        // Page two, then the dungeon key row, enters key capture; K binds the key and ESC closes
        // the screen.
        run("press F12", "tick", "click 220 340", "click 220 160", "press K", "press ESCAPE", "release K");
        assertEquals('K', DungeonTimer.keyCode);

        // The tick after the press lets the bound key start the 30-minute dungeon timer.
        String out = run("press K", "tick", "render");
        assertEquals(30 * 60, TimerManager.get(TimerManager.DUNGEON_KEY), 1.5);
        assertTrue(out.contains("emoji_dungeon.png"), out);
        run("tick", "release K");
        // The key binding survives reset, so it is cleared here.
        DungeonTimer.keyCode = 0;
    }

    @Test
    void hotKeys() {
        // F7 starts the 15-minute field timer and F8 the 10-minute flower timer.
        run("press F7", "press F8", "tick");
        assertEquals(15 * 60, TimerManager.get(CraftTimer.CAT_FIELD), 1.5);
        assertEquals(10 * 60, TimerManager.get(CraftTimer.CAT_FLOWER), 1.5);

        // F9 removes every craft timer and reports it on the action bar.
        String out = run("press F9", "tick");
        assertTrue(out.contains("actionbar [MelvaVex] 타이머 초기화"), out);
        assertTrue(TimerManager.craftTimers.isEmpty());

        run("press F12", "tick");
        assertTrue(class_310.method_1551().field_1755 instanceof ConfigScreen);
    }

    @Test
    void cleanupCardFromTabFooter() {
        CleanupTimer.alertEnabled = true;
        // The footer "6분 13초" becomes 6 × 60 + 13 = 373 seconds.
        String out = run("tab 아이템 청소 시간 : 6분 13초", "render", "render");
        assertEquals(373, TimerManager.get(CraftTimer.CAT_CLEANUP), 1.5);
        assertTrue(out.contains("emoji_cat_8.png"), out);

        // The no-info footer sets noInfo and hides the cleanup card.
        CleanupTimer.onTabUpdate("아이템 청소 시간 : 정보 없음");
        assertTrue(CleanupTimer.noInfo);
        assertFalse(run("render").contains("emoji_cat_8.png"));
        CleanupTimer.alertEnabled = false;
    }

    @Test
    void rebootCountdownFromBossBar() {
        String out = run("bossbar (야생3)", "render");
        // The regex captures hh:mm:ss and the text's y position; 01:02:03, for example, becomes
        // 3723 seconds for comparison with RebootCalculator.
        Matcher m = Pattern.compile("draw text \"(\\d\\d):(\\d\\d):(\\d\\d)\" at [\\d.]+,([\\d.]+)").matcher(out);
        assertTrue(m.find(), out);
        long shown = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
        assertEquals(RebootCalculator.secondsUntil("야생", 3).getAsLong(), shown, 2);
        // A y below 10 means that, with no saved position, the countdown is drawn at the top of
        // the screen.
        assertTrue(Double.parseDouble(m.group(4)) < 10, "at the top by default: " + out);
        assertTrue(out.contains("emoji_reboot.png"), out);
    }
}
