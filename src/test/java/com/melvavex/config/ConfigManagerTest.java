/*
 * Checks that ConfigManager writes identical snapshots to both config files during ticks and that
 * load restores skills, ocean level, sound volume and timers from them. The second test saves and
 * loads twice in a row, so a restore that shifts a craft entry's start time would show up as a
 * drift in its remaining seconds.
 */
package com.melvavex.config;

import static com.melvavex.GameClient.awaitSaved;
import static com.melvavex.GameClient.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melvavex.GameClient;
import com.melvavex.skill.SkillManager;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.OceanTimer;
import com.melvavex.timer.TimerManager;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConfigManagerTest {

    @Test
    void savedEveryTwentyTicksToBothFilesAndLoadedBack() throws Exception {
        GameClient.reset();
        // F7 starts the field timer, and the tick counts as the first of twenty.
        run("press F7", "tick");
        SkillManager.setLevel(2, 4);
        OceanTimer.upgradeLevel = 3;
        TimerSoundConfig.setVolume(TimerSoundConfig.SALE_ID, 1.5f);
        // 19 more ticks make 20, which triggers the save to both files.
        run("tick 19");

        Properties primary = awaitSaved(GameClient.RUN.resolve("melvavex.config"), "skill_2", "4");
        Properties mirror = awaitSaved(GameClient.MIRROR.resolve("melvavex.config"), "skill_2", "4");
        // The field timer's expiry must match in the primary file and the mirror.
        assertEquals(primary.getProperty("timer_expiry_9"), mirror.getProperty("timer_expiry_9"));

        // Everything is wiped in memory so that the asserted values can only come from load.
        SkillManager.loadAll(new int[SkillManager.getSkillCount()]);
        OceanTimer.upgradeLevel = 0;
        TimerSoundConfig.setVolume(TimerSoundConfig.SALE_ID, 1f);
        TimerManager.clearAll();
        ConfigManager.load();
        assertEquals(4, SkillManager.getLevel(2));
        assertEquals(3, OceanTimer.upgradeLevel);
        assertEquals(1.5f, TimerSoundConfig.getVolume(TimerSoundConfig.SALE_ID));
        assertEquals(15 * 60, TimerManager.get(CraftTimer.CAT_FIELD), 2);
    }

    @Test
    void restoredCraftEntryKeepsItsTimeLeftAcrossTwoRestarts() {
        GameClient.reset();
        CraftTimer.CategoryEntry entry = new CraftTimer.CategoryEntry();
        // Started 100 seconds ago with 210 seconds total, the entry has 110 left, and two
        // save-load rounds must keep that figure.
        entry.startedAt = System.currentTimeMillis() - 100_000L;
        entry.totalSeconds = 210.0D;
        CraftTimer.categoryEntries.put(CraftTimer.CAT_MINING, entry);

        ConfigManager.saveSync();
        ConfigManager.load();
        ConfigManager.saveSync();
        ConfigManager.load();
        assertEquals(110, TimerManager.get(CraftTimer.CAT_MINING), 2);
    }
}
