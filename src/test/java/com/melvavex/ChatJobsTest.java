/*
 * Runs chat-started jobs end to end: each test feeds scripted lines through GameClient.run, which
 * handles them in order and returns what the client printed, then reads static state on
 * TimerManager, CraftTimer, SaleTimer and the other timers. The BeforeEach reset clears timers,
 * skill levels, held keys and the open screen, so item counts, queue sizes and pending counts
 * start from zero in every test. Remaining-time checks allow 1.5 to 2 seconds of slack because the
 * clock keeps running between the chat line and the read.
 */
package com.melvavex;

import static com.melvavex.GameClient.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvavex.skill.SkillManager;
import com.melvavex.timer.BaitTimer;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.OceanTimer;
import com.melvavex.timer.PerfumeTimer;
import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.SteamTimer;
import com.melvavex.timer.TimerManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 채팅으로 시작하는 작업들 (제작, 가치 채굴, 판매, 향장품, 우유 스팀, 떡밥, 확성기, 오션오더). */
class ChatJobsTest {

    @BeforeEach
    void reset() {
        GameClient.reset();
    }

    @Test
    void craftStartRepeatAndCollect() {
        // The regex accepts 00:20 or 00:19 because a second can pass between the start message and
        // the render step.
        String out = run("chat [당근 묶음] 7개 제작을 시작했습니다", "render");
        assertTrue(out.contains("emoji_cat_0.png"), out);
        assertTrue(out.matches("(?s).*draw text \"00:(20|19)\".*"), out);

        // The expected totals are 14 items and 40 seconds, two starts of 7 items at 20 seconds
        // each, so the second identical "(2)" line adds nothing.
        run("chat [당근 묶음] 7개 제작을 시작했습니다 (2)", "chat [당근 묶음] 7개 제작을 시작했습니다 (2)");
        assertEquals(40, TimerManager.get(CraftTimer.CAT_FARM), 1.5);
        CraftTimer.CategoryEntry entry = CraftTimer.categoryEntries.get(CraftTimer.CAT_FARM);
        assertEquals(14, entry.items().get("당근 묶음"));

        // Each collect message takes its quantity out of the category entry: 14 - 7 leaves 7, and
        // a second collect of 7 empties the item map.
        run("chat 당근 묶음 아이템 7개를 제작대에서 회수했습니다");
        assertEquals(7, entry.items().get("당근 묶음"));
        run("chat 당근 묶음 아이템 7개를 제작대에서 회수했습니다");
        assertTrue(entry.items().isEmpty());
    }

    @Test
    void valuableMiningNeedsTheRecipeClick() {
        // Without a recipe click first, the mining start message creates no timer.
        run("chat 부러진 다이아몬드 곡괭이 1개 제작을 시작했습니다");
        assertNull(TimerManager.craftTimers.get(CraftTimer.CAT_MINING));

        // With skill 1 at level 2 the expected time is 300 × 0.7 = 210 seconds.
        SkillManager.setLevel(1, 2);
        // The container shows the item with a 300-second craft time in its tooltip, and clickslot
        // 0 records that item before the chat start uses it.
        String out = run("container 부러진 다이아몬드 곡괭이|제작 시간: 300초", "clickslot 0", "press ESCAPE",
                "chat 부러진 다이아몬드 곡괭이 1개 제작을 시작했습니다", "render");
        assertEquals(300 * 0.7, TimerManager.get(CraftTimer.CAT_MINING), 1.5);
        assertTrue(out.contains("emoji_cat_2.png"), out);

        run("chat 부러진 다이아몬드 곡괭이 아이템 1개를 제작대에서 회수했습니다");
        assertTrue(CraftTimer.categoryEntries.get(CraftTimer.CAT_MINING).items().isEmpty());
    }

    @Test
    void saleSlotsQueueAndFold() {
        // With skill 4 at level 1 a sale takes 0.9 of its base time, so the weak cow's 30 minutes
        // become 1620 seconds.
        SkillManager.setLevel(4, 1);
        // The attack at one position, then the container pick, bind this sale to slot 0.
        run("attack -631 -20 -136", "container 쇠약한 소", "clickslot 0", "press ESCAPE", "chat 판매를 시작했습니다");
        assertEquals(30 * 60 * 0.9, TimerManager.getSale(0), 2);

        // The use at another position selects slot 1, and two starts there give a running 40 × 60
        // × 0.9 = 2160-second timer plus one job waiting in the queue.
        run("use -628 -21 -126", "chat 판매를 시작했습니다", "chat 판매를 시작했습니다");
        assertEquals(40 * 60 * 0.9, TimerManager.getSale(1), 2);
        assertEquals(1, SaleTimer.getQueueSize(1));
        String out = run("render");
        assertTrue(out.contains("에반 - ") && out.contains("(1건)"), out);
        assertTrue(out.contains("리아 - ") && out.contains("(2건)"), out);

        // The tick between press and release lets the key toggle the fold; once folded, only the
        // first slot line stays on the HUD. The second toggle below unfolds it again.
        out = run("press P", "tick", "release P", "render");
        assertTrue(SaleTimer.hudFolded);
        assertTrue(out.contains("에반 - ") && !out.contains("리아 - "), out);
        run("press P", "tick", "release P");

        // Completing the running sale pulls the queued job, so the queue empties and slot 1
        // restarts at 2160 seconds.
        run("chat 판매를 완료했습니다");
        assertEquals(0, SaleTimer.getQueueSize(1));
        assertEquals(40 * 60 * 0.9, TimerManager.getSale(1), 2);
    }

    @Test
    void perfumeSlotsReleasedOnCollect() throws Exception {
        // A plain start plus a "(6)" start fills every slot, each running 40 minutes.
        run("chat 향장품 제조를 시작했습니다", "chat 향장품 제조를 시작했습니다 (6)");
        assertEquals(PerfumeTimer.SLOT_COUNT, PerfumeTimer.activeCount());
        assertEquals(40 * 60, PerfumeTimer.shortestRemaining(), 1.5);

        // The slot 0 timer is set to 10 ms and the test sleeps 30 ms so that it has expired before
        // the tick; the collect message then frees that slot.
        TimerManager.setCraft(TimerManager.perfumeKey(0), 0.01);
        Thread.sleep(30);
        run("tick", "chat 향장품을 수령했습니다");
        assertFalse(TimerManager.craftTimers.containsKey(TimerManager.perfumeKey(0)));
        assertEquals(4, PerfumeTimer.activeCount());
    }

    @Test
    void milkSteamQueueWithSkill() {
        SkillManager.setLevel(SkillManager.SKILL_STEAM, 1);
        // With the steam skill at level 1 each unit takes 36 seconds, so three pending units leave
        // 108 seconds.
        String out = run("chat 우유 스팀을 시작했습니다 (3)", "render");
        assertEquals(3, SteamTimer.getPendingCount());
        assertEquals(3 * 36, SteamTimer.getRemaining(), 1.5);
        assertTrue(out.contains("emoji_steam.png"), out);

        // Going from "(3)" to "(9)" would add six more units, but the pending count stops at
        // MAX_QUEUE; one collect then leaves 6 pending.
        run("chat 우유 스팀을 시작했습니다 (9)");
        assertEquals(SteamTimer.MAX_QUEUE, SteamTimer.getPendingCount());
        run("chat 우유 스팀을 수거했습니다");
        assertEquals(6, SteamTimer.getPendingCount());
    }

    @Test
    void baitCooldownWhenEnabled() {
        // While bait is disabled the skill message starts nothing; once enabled it starts a
        // 300-second cooldown.
        BaitTimer.enabled = false;
        run("chat 떡밥을 뿌려라 스킬을 활성화했습니다!");
        assertNull(TimerManager.craftTimers.get(TimerManager.BAIT_KEY));

        BaitTimer.enabled = true;
        String out = run("chat 떡밥을 뿌려라 스킬을 활성화했습니다!", "render");
        assertEquals(300, TimerManager.get(TimerManager.BAIT_KEY), 1.5);
        assertTrue(out.contains("emoji_bait.png"), out);
    }

    @Test
    void megaphoneCooldownRemainingAndCancel() throws Exception {
        // The command followed by its broadcast starts a 600-second cooldown; the server's
        // remaining-time line of 2 minutes 30 seconds then resets it to 150 seconds.
        run("chat /확성기 안녕", "chat [확성기] Player: 안녕");
        assertEquals(600, TimerManager.get(TimerManager.MEGAPHONE_KEY), 1.5);
        run("chat 확성기 쿨타임 중입니다 (남은 시간: 2분 30초)");
        assertEquals(150, TimerManager.get(TimerManager.MEGAPHONE_KEY), 1.5);

        TimerManager.removeCraft(TimerManager.MEGAPHONE_KEY);
        // After a "same command too soon" rejection, no timer exists 1.6 seconds and a tick later.
        // Sent alone, the command does start the 600-second cooldown once that time has passed,
        // even with no broadcast.
        run("chat /확성기 또", "chat 같은 명령어를 짧은 시간에 사용할 수 없습니다.");
        Thread.sleep(1600);
        run("tick");
        assertNull(TimerManager.craftTimers.get(TimerManager.MEGAPHONE_KEY));

        run("chat /확성기 또");
        Thread.sleep(1600);
        String out = run("tick", "render");
        assertEquals(600, TimerManager.get(TimerManager.MEGAPHONE_KEY), 1.5);
        assertTrue(out.contains("emoji_speaker.png"), out);
    }

    @Test
    void oceanOrderFromDailyInfoToCooldown() {
        // An attempt count of 3 and a daily limit of 14 give todayCount 3 and upgradeLevel 2.
        run("chat 일일 시도 횟수: 3회", "chat 일일 제한 횟수: 14회");
        assertEquals(3, OceanTimer.todayCount);
        assertEquals(2, OceanTimer.upgradeLevel);

        String out = run("chat 오션오더가 도착했습니다", "render");
        assertEquals(4, OceanTimer.todayCount);
        assertTrue(out.contains("진행중 (4회)"), out);

        // The action bar line sets how many fish of each kind are still needed.
        run("actionbar - 고등어 낚기(3마리 남음)", "tick");
        assertEquals(3, OceanTimer.remaining.get("고등어"));
        // The last catch (3/3) clears the internal deadline to -1 and starts a 5-minute HUD
        // countdown shown with the day's count.
        out = run("chat 오션오더 물고기 고등어를 낚았습니다. (3/3)", "render");
        assertEquals(-1, OceanTimer.internalDeadlineMs);
        assertEquals(System.currentTimeMillis() + 300_000, OceanTimer.hudEndMs, 2000);
        assertTrue(out.matches("(?s).*draw text \"0(5:00|4:59) \\(4회\\)\".*"), out);

        // Moving hudEndMs into the past makes the next tick play the level-up sound.
        OceanTimer.hudEndMs = System.currentTimeMillis() - 1;
        out = run("tick");
        assertTrue(out.contains("sound minecraft:entity.player.levelup"), out);
    }
}
