/*
 * Builds a two-page options screen in which every button edits a static setting held by another
 * class, updates its own label and calls ConfigManager.save straight away. method_25426 builds
 * only the widgets of the current page, and the page buttons and key capture call it again so that
 * every label is rebuilt from current values. Page 0 holds skill levels, ocean upgrade, membership
 * and a nickname field; page 1 holds HUD, timer toggles, key bindings and links to sub-screens.
 * Two waiting flags make the next key press become a key binding instead of normal input, and
 * closing saves and returns to the screen it was opened from.
 */
package com.melvavex.config;

import com.melvavex.MelvaVex;
import com.melvavex.chat.ChatParser;
import com.melvavex.hud.HudEditScreen;
import com.melvavex.hud.HudRenderer;
import com.melvavex.hud.RebootHudRenderer;
import com.melvavex.skill.SkillManager;
import com.melvavex.timer.BaitTimer;
import com.melvavex.timer.CleanupTimer;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.DungeonTimer;
import com.melvavex.timer.MegaphoneTimer;
import com.melvavex.timer.OceanTimer;
import com.melvavex.timer.PerfumeTimer;
import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.SteamTimer;
import com.melvavex.timer.TimerManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/** MelvaVex 옵션 GUI — 위젯 기반. 조작 후 즉시 저장, [닫기]는 저장 후 부모 화면 복귀. */
public class ConfigScreen extends class_437 {
    /**
     * Array position is the skill index passed to SkillManager, so this order must match
     * SkillManager's indices.
     */
    private static final String[] SKILL_NAMES       = { "농작/요리", "채광/강화", "해양/연금",
                                                        "영혼", "판매(수렵)", "빠르고 따뜻하게" };
    /**
     * Indexed directly by ConfigManager.membershipGrade, which the membership button cycles with %
     * 4, so these four entries must stay in grade order.
     */
    private static final String[] MEMBERSHIP_LABELS = { "없음", "프로", "엘리트", "프레스티지" };
    /**
     * nextScale steps through these in order and wraps from the last back to the first.
     */
    private static final double[] SCALE_STEPS = { 0.5, 0.75, 1.0, 1.25 };
    // 닉네임 행: 고정 라벨 + 입력칸
    private static final String NICKNAME_LABEL = "한글 닉네임";
    /**
     * Splits the 210-wide nickname row: the field starts at cx - 105 + 58 + 6 = cx - 41 and is 210
     * - 58 - 6 = 146 wide.
     */
    private static final int NICKNAME_LABEL_COL_W = 58; // 라벨 컬럼 폭

    /**
     * Screen shown again by method_25419, so HudEditScreen and TimerSoundScreen pass this screen
     * back as their own parent.
     */
    private final class_437 parent;
    /**
     * Only 0 or 1; the navigation button flips it with 1 - page.
     */
    private int page = 0;
    private class_342 nicknameField;
    /**
     * Set while building page 0 and read when drawing, because the label is drawn text rather than
     * a widget.
     */
    private int nicknameLabelX, nicknameLabelY;
    /**
     * Set by a key button; the next method_25404 call stores that key as the binding and clears
     * the flag.
     */
    private boolean waitingDungeonKey = false;
    private boolean waitingSaleFoldKey = false;

    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43470("MelvaVex 설정"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37067();
        if (page == 0) initPage1(); else initPage2();
    }

    /** 1페이지: 스킬 레벨 + 오션 업그레이드/멤버십 + 닉네임. */
    private void initPage1() {
        // Rows are 20 high and 24 apart; with six skills the ocean/membership row lands at 36 + 6
        // * 24 + 6 = 186 and the nickname row at 212.
        int cx = field_22789 / 2;
        int y = 36;
        for (int i = 0; i < SKILL_NAMES.length; i++) {
            final int idx = i;
            int lv = SkillManager.getLevel(i);
            method_37063(class_4185.method_46430(
                    class_2561.method_43470(SKILL_NAMES[i] + " Lv." + lv), btn -> {
                        // Reads the current level again instead of the captured lv so repeated
                        // clicks keep advancing; it wraps past the maximum, e.g. max 5 at level 5
                        // gives 6 % 6 = 0.
                        int next = (SkillManager.getLevel(idx) + 1) % (SkillManager.getMaxLevel(idx) + 1);
                        SkillManager.setLevel(idx, next);
                        btn.method_25355(class_2561.method_43470(SKILL_NAMES[idx] + " Lv." + next));
                        ConfigManager.save();
                    }).method_46434(cx - 105, y + i * 24, 210, 20).method_46431());
        }
        int y2 = y + SKILL_NAMES.length * 24 + 6;
        method_37063(class_4185.method_46430(
                class_2561.method_43470("오션 업그레이드 Lv." + OceanTimer.upgradeLevel), btn -> {
                    // Cycles the upgrade level through 0 to 5.
                    OceanTimer.upgradeLevel = (OceanTimer.upgradeLevel + 1) % 6;
                    btn.method_25355(class_2561.method_43470("오션 업그레이드 Lv." + OceanTimer.upgradeLevel));
                    ConfigManager.save();
                }).method_46434(cx - 105, y2, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("멤버십: " + MEMBERSHIP_LABELS[ConfigManager.membershipGrade]), btn -> {
                    ConfigManager.membershipGrade = (ConfigManager.membershipGrade + 1) % 4;
                    // The new grade is passed to ChatParser as well as stored, before the save.
                    ChatParser.setMembershipGrade(ConfigManager.membershipGrade);
                    btn.method_25355(class_2561.method_43470("멤버십: " + MEMBERSHIP_LABELS[ConfigManager.membershipGrade]));
                    ConfigManager.save();
                }).method_46434(cx + 5, y2, 100, 20).method_46431());
        int y3 = y2 + 26;
        // 행 전체 너비(210) 폭을 라벨 컬럼 + 간격 + 입력칸으로 나눠 배치
        int rowLeft = cx - 105;
        int fieldX = rowLeft + NICKNAME_LABEL_COL_W + 6;
        int fieldW = 210 - NICKNAME_LABEL_COL_W - 6;
        nicknameLabelX = rowLeft;
        nicknameLabelY = y3 + 6;
        nicknameField = new class_342(field_22793, fieldX, y3, fieldW, 20, class_2561.method_43473());
        nicknameField.method_1880(64);
        // The initial text is filled in before MegaphoneTimer::setDisplayName is attached as the
        // listener on the next line, and typing never calls ConfigManager.save here, so the name
        // is saved when the screen closes or another button saves.
        nicknameField.method_1852(MegaphoneTimer.getDisplayName());
        nicknameField.method_1863(MegaphoneTimer::setDisplayName);
        method_37063(nicknameField);
        addPageButtons();
    }

    /** 2페이지: HUD/타이머/키/사운드 설정. 행별 버튼 1~2개. */
    private void initPage2() {
        int cx = field_22789 / 2;
        int y = 36;
        method_37063(class_4185.method_46430(
                class_2561.method_43470("HUD 크기: " + (int)(HudRenderer.scale * 100) + "%"), btn -> {
                    double next = nextScale(HudRenderer.scale);
                    HudRenderer.scale = next;
                    btn.method_25355(class_2561.method_43470("HUD 크기: " + (int)(next * 100) + "%"));
                    ConfigManager.save();
                }).method_46434(cx - 105, y, 210, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("HUD 위치 편집"), btn -> {
                    // Saves before opening HudEditScreen with this screen as its parent.
                    ConfigManager.save();
                    class_310.method_1551().method_1507(new HudEditScreen(this));
                }).method_46434(cx - 105, y + 24, 210, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("배열: " + (HudRenderer.horizontal ? "가로" : "세로")), btn -> {
                    HudRenderer.horizontal = !HudRenderer.horizontal;
                    btn.method_25355(class_2561.method_43470("배열: " + (HudRenderer.horizontal ? "가로" : "세로")));
                    ConfigManager.save();
                }).method_46434(cx - 105, y + 48, 210, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("판매 타이머: " + onOff(SaleTimer.enabled)), btn -> {
                    SaleTimer.enabled = !SaleTimer.enabled;
                    btn.method_25355(class_2561.method_43470("판매 타이머: " + onOff(SaleTimer.enabled)));
                    ConfigManager.save();
                }).method_46434(cx - 105, y + 72, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("오션 오더: " + onOff(OceanTimer.enabled)), btn -> {
                    OceanTimer.enabled = !OceanTimer.enabled;
                    btn.method_25355(class_2561.method_43470("오션 오더: " + onOff(OceanTimer.enabled)));
                    ConfigManager.save();
                }).method_46434(cx + 5, y + 72, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("청소 알림: " + onOff(CleanupTimer.alertEnabled)), btn -> {
                    CleanupTimer.alertEnabled = !CleanupTimer.alertEnabled;
                    // Turning the alert off also removes any running cleanup timer and resets
                    // CleanupTimer.noInfo.
                    if (!CleanupTimer.alertEnabled) { TimerManager.removeCraft(CraftTimer.CAT_CLEANUP); CleanupTimer.noInfo = false; }
                    btn.method_25355(class_2561.method_43470("청소 알림: " + onOff(CleanupTimer.alertEnabled)));
                    ConfigManager.save();
                }).method_46434(cx - 105, y + 96, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("재부팅 타이머: " + onOff(RebootHudRenderer.enabled)), btn -> {
                    RebootHudRenderer.enabled = !RebootHudRenderer.enabled;
                    btn.method_25355(class_2561.method_43470("재부팅 타이머: " + onOff(RebootHudRenderer.enabled)));
                    ConfigManager.save();
                }).method_46434(cx + 5, y + 96, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470(dungeonKeyLabel()), btn -> {
                    // Only starts key capture; nothing is saved until a key arrives in
                    // method_25404.
                    waitingDungeonKey = true;
                    btn.method_25355(class_2561.method_43470("입력 대기중... (ESC: 취소)"));
                }).method_46434(cx - 105, y + 120, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("떡밥 뿌리기: " + onOff(BaitTimer.enabled)), btn -> {
                    BaitTimer.enabled = !BaitTimer.enabled;
                    // Disabling bait also drops any active bait timer.
                    if (!BaitTimer.enabled) TimerManager.removeCraft(TimerManager.BAIT_KEY);
                    btn.method_25355(class_2561.method_43470("떡밥 뿌리기: " + onOff(BaitTimer.enabled)));
                    ConfigManager.save();
                }).method_46434(cx + 5, y + 120, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("판매 접기 키: " + keyName(SaleTimer.foldKeyCode)), btn -> {
                    waitingSaleFoldKey = true;
                    btn.method_25355(class_2561.method_43470("입력 대기중... (ESC: 취소)"));
                }).method_46434(cx - 105, y + 144, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("타이머 사운드 설정"), btn -> {
                    ConfigManager.save();
                    class_310.method_1551().method_1507(new TimerSoundScreen(this));
                }).method_46434(cx + 5, y + 144, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("향장품 타이머: " + onOff(PerfumeTimer.enabled)), btn -> {
                    PerfumeTimer.enabled = !PerfumeTimer.enabled;
                    if (!PerfumeTimer.enabled) PerfumeTimer.clearAll();
                    btn.method_25355(class_2561.method_43470("향장품 타이머: " + onOff(PerfumeTimer.enabled)));
                    ConfigManager.save();
                }).method_46434(cx - 105, y + 168, 210, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("우유 스팀: " + onOff(SteamTimer.enabled)), btn -> {
                    SteamTimer.enabled = !SteamTimer.enabled;
                    if (!SteamTimer.enabled) SteamTimer.clearAll();
                    btn.method_25355(class_2561.method_43470("우유 스팀: " + onOff(SteamTimer.enabled)));
                    ConfigManager.save();
                }).method_46434(cx - 105, y + 192, 210, 20).method_46431());
        addPageButtons();
    }

    /** 하단 네비게이션(좌 [다음 →]/[← 이전], 우 [닫기]). */
    private void addPageButtons() {
        int cx = field_22789 / 2;
        // Navigation row sits 28 pixels above the bottom edge on both pages.
        int by = field_22790 - 28;
        method_37063(class_4185.method_46430(
                class_2561.method_43470(page == 0 ? "다음 →" : "← 이전"), btn -> {
                    page = 1 - page;
                    // Rebuilds through method_25426 so the other page's widgets replace these.
                    method_25426();
                }).method_46434(cx - 105, by, 100, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("닫기"), btn -> this.method_25419()).method_46434(cx + 5, by, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Title and nickname label are drawn after the superclass call, so they are drawn over
        // what it draws.
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793,
                class_2561.method_43470("MelvaVex 설정 (" + (page + 1) + "/2)"), field_22789 / 2, 12, 0xFFFFFF);
        // 1페이지에서만 닉네임 입력칸 왼쪽에 라벨 표시
        if (page == 0 && nicknameField != null) {
            // The page check matters because nicknameField stays non-null after leaving page 0.
            ctx.method_27535(field_22793, class_2561.method_43470(NICKNAME_LABEL),
                    nicknameLabelX, nicknameLabelY, 0xFFFFFF);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Dungeon capture is checked first; ESC cancels, any other key becomes
        // DungeonTimer.keyCode, and returning true keeps the key, ESC included, from reaching the
        // superclass handling.
        if (waitingDungeonKey) {
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) { // ESC 제외
                DungeonTimer.keyCode = keyCode;
                ConfigManager.save();
            }
            waitingDungeonKey = false;
            // Rebuilds the page to replace the waiting label with the new key name.
            method_25426();
            return true;
        }
        if (waitingSaleFoldKey) {
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) { // ESC 제외
                // The fold key goes through MelvaVex.setSaleFoldKey rather than writing
                // SaleTimer.foldKeyCode directly.
                MelvaVex.setSaleFoldKey(keyCode);
                ConfigManager.save();
            }
            waitingSaleFoldKey = false;
            method_25426();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Saves first so any nickname edits are written, then shows parent only when field_22787 is
     * non-null.
     */
    public void method_25419() {
        ConfigManager.save();
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    private static String onOff(boolean v) { return v ? "ON" : "OFF"; }

    /** 던전 키 라벨. 미설정(0)이면 "미설정" 표기. */
    private static String dungeonKeyLabel() {
        // Code 0 means no key has been bound.
        return "던전 키: " + (DungeonTimer.keyCode == 0 ? "미설정" : keyName(DungeonTimer.keyCode));
    }

    private static String keyName(int code) {
        if (code == 0) return "없음";
        // Looks the name up through class_3675 with the key code and a scan code of 0.
        return class_3675.method_15985(code, 0).method_27445().getString();
    }

    /**
     * Matches within 0.01 to absorb floating-point drift; the last step and any value matching no
     * step both fall back to the first, e.g. 1.25 gives 0.5 and 0.9 gives 0.5.
     */
    private static double nextScale(double current) {
        for (int i = 0; i < SCALE_STEPS.length - 1; i++) {
            if (Math.abs(current - SCALE_STEPS[i]) < 0.01) return SCALE_STEPS[i + 1];
        }
        return SCALE_STEPS[0];
    }
}
