/*
 * Drives the F12 settings screen's two pages, the HUD edit screen and the timer sound screen by
 * clicking fixed coordinates, then checks static state and the saved config file. The clicks are
 * absolute positions on a 640 by 360 screen, so moving a button in those screens means changing
 * the coordinates here. Saves happen asynchronously, so values are read back with awaitSaved on
 * melvavex.config under RUN. backgrounds counts full-screen background fills to check that each
 * frame draws the backdrop once.
 */
package com.melvavex;

import static com.melvavex.GameClient.RUN;
import static com.melvavex.GameClient.awaitSaved;
import static com.melvavex.GameClient.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvavex.config.ConfigManager;
import com.melvavex.config.ConfigScreen;
import com.melvavex.config.TimerSoundConfig;
import com.melvavex.config.TimerSoundScreen;
import com.melvavex.hud.HudEditScreen;
import com.melvavex.hud.HudRenderer;
import com.melvavex.hud.RebootHudRenderer;
import com.melvavex.skill.SkillManager;
import com.melvavex.timer.BaitTimer;
import com.melvavex.timer.CleanupTimer;
import com.melvavex.timer.DungeonTimer;
import com.melvavex.timer.MegaphoneTimer;
import com.melvavex.timer.OceanTimer;
import com.melvavex.timer.PerfumeTimer;
import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.SteamTimer;
import com.melvavex.timer.TimerManager;

import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 설정 화면(F12) 두 페이지, HUD 위치 편집 화면, 타이머 사운드 화면. */
class ScreenJobsTest {
    /**
     * Primary config file that the settings screens write to.
     */
    private static final Path CONFIG = RUN.resolve("melvavex.config");

    @BeforeEach
    void reset() {
        GameClient.reset();
    }

    private static Object screen() {
        return class_310.method_1551().field_1755;
    }

    /** 한 프레임에 화면 배경이 그려진 횟수 (렌더가 이미 배경을 그린다). */
    private static int backgrounds(String out) {
        // The -1 limit keeps trailing empty parts, so the number of pieces minus one equals the
        // number of matches even when the last match ends the text.
        return out.split("size 640x360 color C0101010", -1).length - 1;
    }

    @Test
    void pageOneSkillsOceanMembershipAndNickname() throws Exception {
        // Two clicks on the first skill row raise skill 0 from 0 to 2, and the new level is then
        // saved.
        run("press F12", "tick", "click 220 40", "click 220 40");
        assertEquals(2, SkillManager.getLevel(0));
        assertEquals("2", awaitSaved(CONFIG, "skill_0", "2").getProperty("skill_0"));

        // One click on the ocean row sets upgradeLevel 1; three clicks on the membership button
        // reach grade 3.
        run("click 220 190");
        assertEquals(1, OceanTimer.upgradeLevel);
        run("click 330 190", "click 330 190", "click 330 190");
        assertEquals(3, ConfigManager.membershipGrade);

        // The clicked text field takes the typed nickname, which becomes the display name.
        run("click 300 220", "type 멜바");
        assertEquals("멜바", MegaphoneTimer.getDisplayName());
        // After ESC, a broadcast under that name starts a 180-second cooldown with these settings.
        run("press ESCAPE", "chat [확성기] 멜바: 안녕");
        assertEquals(3 * 60, TimerManager.get(TimerManager.MEGAPHONE_KEY), 1.5);
        assertEquals("멜바", awaitSaved(CONFIG, "display_name", "멜바").getProperty("display_name"));
    }

    @Test
    void pageTwoTogglesAndKeyCapture() throws Exception {
        // The page-two title reads 2/2, and the frame draws exactly one backdrop.
        String out = run("press F12", "tick", "click 220 340", "render");
        assertTrue(out.contains("MelvaVex 설정 (2/2)"), out);
        assertEquals(1, backgrounds(out), out);

        // These two clicks switch the scale to 1.0 and the layout to horizontal.
        run("click 220 40", "click 220 90");
        assertEquals(1.0, HudRenderer.scale);
        assertTrue(HudRenderer.horizontal);
        // Seven toggle clicks; the assertions below list the state each one leaves, and
        // steam_enabled false confirms the batch was saved.
        run("click 220 110", "click 330 110", "click 220 135", "click 330 135", "click 330 160",
                "click 220 210", "click 220 235");
        assertFalse(SaleTimer.enabled);
        assertFalse(OceanTimer.enabled);
        assertTrue(CleanupTimer.alertEnabled);
        assertFalse(RebootHudRenderer.enabled);
        assertTrue(BaitTimer.enabled);
        assertFalse(PerfumeTimer.enabled);
        assertFalse(SteamTimer.enabled);
        assertEquals("false", awaitSaved(CONFIG, "steam_enabled", "false").getProperty("steam_enabled"));

        // ESC during key capture only cancels it: the dungeon key stays 0 and the settings screen
        // stays open.
        run("click 220 160", "press ESCAPE");
        assertEquals(0, DungeonTimer.keyCode);
        assertTrue(screen() instanceof ConfigScreen, "ESC only cancels the capture");

        // O is stored as its character code 79 and shown on the button label.
        out = run("click 220 185", "press O", "render");
        assertEquals('O', SaleTimer.foldKeyCode);
        assertTrue(out.contains("판매 접기 키: O"), out);
        awaitSaved(CONFIG, "sale_fold_keycode", "79");
    }

    @Test
    void hudEditDragsResetsAndSaves() throws Exception {
        // Page two, then the HUD edit button, opens the edit screen.
        run("press F12", "tick", "click 220 340", "click 220 65");
        assertTrue(screen() instanceof HudEditScreen);
        assertEquals(1, backgrounds(run("render")));

        // Dragging the timer card from the lower right to 0,0 sets both position ratios to 0.
        run("click 560 340", "drag 0 0", "up 0 0");
        assertEquals(0.0, HudRenderer.posX);
        assertEquals(0.0, HudRenderer.posY);
        // Grabbed at y 5 and dropped at 200, the reboot bar moves by 195, stored as a ratio 195 /
        // (360 - 24) ≈ 0.58.
        run("click 280 5", "drag 280 200", "up 280 200");
        assertEquals(195.0 / (360 - 24), HudRenderer.rebootPosY, 0.01);

        // The reset button sets posX to 1.0 and rebootPosY to 0.
        run("click 220 335");
        assertEquals(1.0, HudRenderer.posX);
        assertEquals(0.0, HudRenderer.rebootPosY);
        // The save button returns to the settings screen and writes the ratios to the file.
        run("click 340 335");
        assertTrue(screen() instanceof ConfigScreen);
        assertEquals("1.0", awaitSaved(CONFIG, "hud_ratio_x", "1.0").getProperty("hud_ratio_x"));
    }

    @Test
    void soundScreenCyclesVolumeMuteAndScroll() {
        // Page two, then the sound button, opens the timer sound screen.
        run("press F12", "tick", "click 220 340", "click 330 185");
        assertTrue(screen() instanceof TimerSoundScreen);

        // Clicking the sound column of row 0 moves it to sound 1 and previews it at volume 1.00.
        String out = run("click 260 40");
        assertEquals(1, TimerSoundConfig.getSoundIdx(0));
        assertTrue(out.contains("sound minecraft:ui.toast.challenge_complete volume 1.00"), out);

        // The volume column step sets row 0 to 0.51 and previews at that volume.
        out = run("click 343 40");
        assertEquals(0.51, TimerSoundConfig.getVolume(0), 0.01);
        assertTrue(out.contains("volume 0.51"), out);

        // Once row 0 is muted, clicking its sound column plays no preview.
        run("click 450 40");
        assertTrue(TimerSoundConfig.isMuted(0));
        assertFalse(run("click 260 40").contains("sound"), "muted rows do not preview");

        // Scrolling by -3 moves the list so that "강화" becomes the first row and "농작" is no longer
        // drawn.
        out = run("scroll 300 100 -3", "render");
        assertTrue(out.contains("draw text \"강화\" at 151.0,38.0"), out);
        assertFalse(out.contains("draw text \"농작\""), out);
        assertEquals(1, backgrounds(out), out);
        // ESC on the sound screen goes back to the settings screen.
        run("press ESCAPE");
        assertTrue(screen() instanceof ConfigScreen);
    }
}
