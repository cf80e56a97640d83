/*
 * Checks HUD card layout, completion sounds, the armour bar toggle and mount hearts by reading the
 * text printed by the render step. cardCorners pulls the top-left corner of every card's AA111111
 * background fill, so layouts are compared by coordinates instead of pixels. reset does not touch
 * HudRenderer layout fields or TimerSoundConfig, so tests that change them put the defaults back
 * at the end.
 */
package com.melvavex;

import static com.melvavex.GameClient.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvavex.config.TimerSoundConfig;
import com.melvavex.hud.HudRenderer;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.TimerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** HUD 카드, 완료 사운드, 갑옷 HUD, 탈것 체력. */
class HudJobsTest {

    @BeforeEach
    void reset() {
        GameClient.reset();
    }

    /** 카드마다 배경 채우기의 왼쪽 위 좌표. */
    private static List<double[]> cardCorners(String out) {
        List<double[]> corners = new ArrayList<>();
        // Only the card background colour AA111111 is matched, so other fills in the frame are not
        // counted as cards.
        Matcher m = Pattern.compile("draw fill at ([\\d.]+),([\\d.]+) size \\d+x\\d+ color AA111111").matcher(out);
        while (m.find()) corners.add(new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))});
        return corners;
    }

    @Test
    void cardsVerticalOrGridScaledAtSavedPosition() {
        // F7 and F8 start the field and flower timers, and together with the other visible card
        // the frame shows three cards.
        run("press F7", "press F8", "tick");
        HudRenderer.horizontal = false;
        List<double[]> column = cardCorners(run("render"));
        assertEquals(3, column.size());
        assertEquals(column.get(0)[0], column.get(1)[0]);
        // In vertical mode the cards share an x position and each later card sits higher, with a
        // smaller y.
        assertTrue(column.get(1)[1] < column.get(0)[1]);

        // In horizontal mode the cards share a y position and move right, and the default scale
        // 0.75 shows up as a scale step.
        HudRenderer.horizontal = true;
        String out = run("render");
        List<double[]> row = cardCorners(out);
        assertEquals(row.get(0)[1], row.get(1)[1]);
        assertTrue(row.get(1)[0] > row.get(0)[0]);
        assertTrue(out.contains("scale 0.75") && out.contains("emoji_cat_9.png") && out.contains("emoji_cat_11.png"), out);

        // With position 0,0 and scale 1.0 the first card starts at x 0 and no scale step is
        // printed.
        HudRenderer.posX = 0;
        HudRenderer.posY = 0;
        HudRenderer.scale = 1.0;
        out = run("render");
        assertEquals(0, cardCorners(out).get(0)[0]);
        assertFalse(out.contains("scale"), out);
        // Restore the defaults: vertical, -1 for both positions, scale 0.75.
        HudRenderer.horizontal = false;
        HudRenderer.posX = HudRenderer.posY = -1;
        HudRenderer.scale = 0.75;
    }

    @Test
    void completionSoundAtItsVolumeUnlessMuted() throws Exception {
        run("press F7", "tick");
        // The timer is set to expire in 10 ms and the test sleeps 30 ms, so the next tick finishes
        // it and plays the sound at volume 0.50.
        TimerSoundConfig.setVolume(CraftTimer.CAT_FIELD, 0.5f);
        TimerManager.setCraft(CraftTimer.CAT_FIELD, 0.01);
        Thread.sleep(30);
        assertTrue(run("tick").contains("sound minecraft:entity.player.levelup volume 0.50"));

        // When the category is muted, the same finish prints no sound at all; the mute is cleared
        // afterwards because reset keeps it.
        TimerSoundConfig.setMuted(CraftTimer.CAT_FIELD, true);
        run("press F7", "tick");
        TimerManager.setCraft(CraftTimer.CAT_FIELD, 0.01);
        Thread.sleep(30);
        assertFalse(run("tick").contains("sound"));
        TimerSoundConfig.setMuted(CraftTimer.CAT_FIELD, false);
    }

    @Test
    void armourHudCommandHidesAndShowsTheBar() {
        // The command toggles, so the first call hides the armour bar and the second shows it
        // again.
        String out = run("command armourhide", "render");
        assertTrue(out.contains("chat §c갑옷 HUD 숨김"), out);
        assertFalse(out.contains("hud/armor_full"), out);

        out = run("command armourhide", "render");
        assertTrue(out.contains("chat §a갑옷 HUD 표시"), out);
        assertTrue(out.contains("hud/armor_full"), out);
    }

    @Test
    void mountHealthAsTenHearts() {
        // Mount health is scaled to ten hearts: 10 of 20 gives 10 / 20 × 10 = 5 full hearts out of
        // 10 containers.
        String out = run("ride 10 20", "render");
        assertEquals(10, out.split("vehicle_container", -1).length - 1, out);
        assertEquals(5, out.split("vehicle_full", -1).length - 1, out);

        // 15 of 60 gives 2.5 hearts, drawn as 2 full and 1 half.
        out = run("ride 15 60", "render");
        assertEquals(10, out.split("vehicle_container", -1).length - 1, out);
        assertEquals(2, out.split("vehicle_full", -1).length - 1, out);
        assertEquals(1, out.split("vehicle_half", -1).length - 1, out);

        assertFalse(run("dismount", "render").contains("vehicle_"));
    }
}
