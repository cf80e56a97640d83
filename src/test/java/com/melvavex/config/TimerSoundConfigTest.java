/*
 * Unit tests for TimerSoundConfig: how timer keys map to sound ids, how volume and sound index are
 * clamped, and which ids start muted. These values live in static state that GameClient.reset does
 * not clear, so each setting written here stays for later tests in the same JVM.
 */
package com.melvavex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvavex.timer.TimerManager;

import org.junit.jupiter.api.Test;

class TimerSoundConfigTest {

    @Test
    void timerKeysMapToSoundIds() {
        // With true as the second argument, sale slot 2 maps to SALE_ID. perfumeKey(4) maps to
        // PERFUME_ID, while perfumeKey(5) is not mapped and comes back as -15.
        assertEquals(TimerSoundConfig.SALE_ID, TimerSoundConfig.resolveId(2, true));
        assertEquals(TimerSoundConfig.PERFUME_ID, TimerSoundConfig.resolveId(TimerManager.perfumeKey(4), false));
        assertEquals(-15, TimerSoundConfig.resolveId(TimerManager.perfumeKey(5), false));
        // The negative keys -1 to -5 each map to a fixed id, and a positive category such as 7
        // passes through unchanged.
        assertEquals(TimerSoundConfig.STEAM_ID, TimerSoundConfig.resolveId(-5, false));
        assertEquals(TimerSoundConfig.OCEAN_ID, TimerSoundConfig.resolveId(-3, false));
        assertEquals(TimerSoundConfig.DUNGEON_ID, TimerSoundConfig.resolveId(-1, false));
        assertEquals(TimerSoundConfig.MEGAPHONE_ID, TimerSoundConfig.resolveId(-2, false));
        assertEquals(TimerSoundConfig.BAIT_ID, TimerSoundConfig.resolveId(-4, false));
        assertEquals(7, TimerSoundConfig.resolveId(7, false));
    }

    @Test
    void volumesAndSoundsAreClamped() {
        // Volume is clamped to 0 through 2, and NaN falls back to 1.
        TimerSoundConfig.setVolume(1, 5f);
        assertEquals(2f, TimerSoundConfig.getVolume(1));
        TimerSoundConfig.setVolume(1, -1f);
        assertEquals(0f, TimerSoundConfig.getVolume(1));
        TimerSoundConfig.setVolume(1, Float.NaN);
        assertEquals(1f, TimerSoundConfig.getVolume(1));
        // An out-of-range sound index becomes 0, and cycling from index 1 wraps back to 0.
        TimerSoundConfig.setSoundIdx(1, 7);
        assertEquals(0, TimerSoundConfig.getSoundIdx(1));
        TimerSoundConfig.setSoundIdx(1, 1);
        assertEquals(0, TimerSoundConfig.cycleSound(1));
    }

    @Test
    void cleanupDungeonMegaphoneAndBaitStartMuted() {
        // Cleanup (category 8), dungeon, megaphone and bait start muted, while category 0 and
        // sales do not.
        for (int id : new int[] {8, TimerSoundConfig.DUNGEON_ID, TimerSoundConfig.MEGAPHONE_ID, TimerSoundConfig.BAIT_ID}) {
            assertTrue(TimerSoundConfig.isMuted(id));
        }
        assertFalse(TimerSoundConfig.isMuted(0));
        assertFalse(TimerSoundConfig.isMuted(TimerSoundConfig.SALE_ID));
        // toggleMute returns the new state, so false means category 8 is now unmuted.
        assertFalse(TimerSoundConfig.toggleMute(8));
    }
}
