package com.melvavex.skill;

/**
 * 스킬 트리 레벨 저장 + 타이머 감소율 계산.
 */
public class SkillManager {

    // 감소율 테이블 A (레벨 0~5)
    private static final double[] REDUCTION_A = {0.0, 0.1, 0.3, 0.4, 0.6, 0.8};
    // 감소율 테이블 B (레벨 0~5)
    private static final double[] REDUCTION_B = {0.0, 0.1, 0.2, 0.3, 0.5, 0.7};
    // 판매용 감소율 테이블 (레벨 0~5)
    private static final double[] SALE_REDUCTION = {0.0, 0.1, 0.2, 0.3, 0.5, 0.7};
    // 스팀 전용 감소율 테이블 (레벨 0~3)
    private static final double[] STEAM_REDUCTION = {0.0, 0.4, 0.6, 0.8};

    /**
     * Skill 5 has max level 3, matching the four entries of STEAM_REDUCTION.
     */
    public static final int SKILL_STEAM = 5;

    // 스킬 개수
    private static final int SKILL_COUNT = 6;

    // 스킬별 최대 레벨
    private static final int[] MAX_LEVELS = {5, 5, 5, 5, 5, 3};

    // 각 스킬의 현재 레벨
    private static int[] levels = new int[SKILL_COUNT];

    public static int getMaxLevel(int skillIdx) {
        if (skillIdx < 0 || skillIdx >= SKILL_COUNT) return 0;
        return MAX_LEVELS[skillIdx];
    }

    public static void setLevel(int skillIdx, int level) {
        if (skillIdx < 0 || skillIdx >= SKILL_COUNT) return;
        // Out-of-range levels are clamped to 0..max instead of being rejected.
        levels[skillIdx] = Math.max(0, Math.min(MAX_LEVELS[skillIdx], level));
    }

    public static int getLevel(int skillIdx) {
        if (skillIdx < 0 || skillIdx >= SKILL_COUNT) return 0;
        return levels[skillIdx];
    }

    public static int getSkillCount() {
        return SKILL_COUNT;
    }

    public static int[] getAllLevels() {
        // This returns a copy, so callers cannot change the stored levels.
        return levels.clone();
    }

    public static void loadAll(int[] savedLevels) {
        // A shorter array leaves the remaining skills unchanged, and extra entries are ignored.
        for (int i = 0; i < SKILL_COUNT && i < savedLevels.length; i++) {
            levels[i] = Math.max(0, Math.min(MAX_LEVELS[i], savedLevels[i]));
        }
    }

    /**
     * 카테고리에 해당하는 스킬 레벨만큼 쿨타임을 감소시켜 반환.
     *
     * @param categoryId 카테고리 id
     * @param baseSeconds 기본 쿨타임 (초)
     * @return 감소된 쿨타임 (초)
     */
    public static double applyReduction(int categoryId, double baseSeconds) {
        int skillIdx = getSkillIndexFor(categoryId);
        if (skillIdx < 0) return baseSeconds;

        double reductionRate = getReductionRate(skillIdx);
        // Example: category 2 maps to skill 1. At level 3 the REDUCTION_A rate is 0.4, so 100s
        // becomes 60s.
        return baseSeconds * (1.0 - reductionRate);
    }

    /**
     * 판매 쿨타임 감소 (스킬 4 레벨, 판매용 테이블).
     */
    public static double applySaleReduction(double baseSeconds) {
        // No category maps to skill 4, so its level only affects sales through SALE_REDUCTION.
        int skillIdx = 4;  // 판매 스킬
        int level = levels[skillIdx];
        double rate = safeRate(SALE_REDUCTION, level);
        return baseSeconds * (1.0 - rate);
    }

    /**
     * 스팀 쿨타임 감소.
     */
    public static double applySteamReduction(double baseSeconds) {
        int level = levels[SKILL_STEAM];
        double rate = safeRate(STEAM_REDUCTION, level);
        return baseSeconds * (1.0 - rate);
    }

    private static int getSkillIndexFor(int categoryId) {
        // 카테고리 id → 감소를 적용할 스킬 인덱스, 해당 없으면 -1
        switch (categoryId) {
            case 0: case 1: case 12: return 0;
            case 2: case 3: return 1;
            case 4: case 5: case 10: return 2;
            // Categories 6, 8, 9, 11 and any others get no reduction.
            case 7: return 3;
            default: return -1;
        }
    }

    private static double getReductionRate(int skillIdx) {
        int level = levels[skillIdx];
        switch (skillIdx) {
            case 0: case 1: case 3: return safeRate(REDUCTION_A, level);
            case 2: case 4: return safeRate(REDUCTION_B, level);
            // Skill 5 (steam) never reduces category timers. It is applied only through
            // applySteamReduction.
            default: return 0.0;
        }
    }

    private static double safeRate(double[] table, int level) {
        // A level outside the table means no reduction rather than an exception.
        if (level < 0 || level >= table.length) return 0.0;
        return table[level];
    }
}
