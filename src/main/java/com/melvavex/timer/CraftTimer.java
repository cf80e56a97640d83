package com.melvavex.timer;

import com.melvavex.chat.ChatNormalizer;
import com.melvavex.item.ItemDatabase;
import com.melvavex.skill.SkillManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @file        CraftTimer.java
 * @description 아이템 제작 시작/회수 채팅 패턴을 파싱하여 카테고리 타이머를 관리합니다.
 *              묶음 아이템은 지정 개수 제작 시 고정 소요 시간을 사용합니다.
 *
 *              카테고리:
 *                0=농작, 1=요리, 2=채광, 3=강화, 4=해양,
 *                5=연금, 6=도구, 7=영혼, 8=청소(별도), 9=경작,
 *                10=연금품, 11=꽃, 12=황금요리
 */
public class CraftTimer {

    // ── 카테고리 상수 ─────────────────────────────────────────────────
    public static final int    CAT_FARM           = 0;
    public static final int    CAT_COOKING        = 1;
    public static final int    CAT_MINING         = 2;
    public static final int    CAT_REINFORCE      = 3;
    public static final int    CAT_MARINE         = 4;
    public static final int    CAT_ALCHEMY        = 5;
    public static final int    CAT_TOOL           = 6;
    public static final int    CAT_SOUL           = 7;
    public static final int    CAT_CLEANUP        = 8; // 별도 처리
    public static final int    CAT_FIELD          = 9;
    public static final int    CAT_ALCHEMY_GOODS  = 10;
    public static final int    CAT_FLOWER         = 11;
    public static final int    CAT_GOLDEN_COOK    = 12;

    /**
     * Indexed by the CAT_ constants, so the order must stay aligned with ids 0 to 12.
     */
    public static final String[] CAT_NAMES = {
        "농작", "요리", "채광", "강화", "해양",
        "연금", "도구", "영혼", "청소", "경작", "연금품", "꽃", "황금요리"
    };

    // ── 묶음 아이템 ──────────────────────────────────────────────────
    // 1개 제작 시 2개로 취급하는 묶음
    private static final Set<String> BUNDLE_ITEMS = Set.of(
        "호박 묶음", "비트 묶음", "수박 묶음"
    );

    // count개 제작 시 고정 소요 시간(seconds)
    private record BundleRate(int count, double seconds) {}
    /**
     * The fixed time applies only when the crafted count equals BundleRate.count exactly. Any
     * other count falls back to per-item seconds times count.
     */
    private static final Map<String, BundleRate> BUNDLE_RATES = Map.ofEntries(
        Map.entry("설탕 큐브",          new BundleRate(10, 20)),
        Map.entry("달콤한 열매 묶음",   new BundleRate(10, 20)),
        Map.entry("당근 묶음",          new BundleRate(7,  20)),
        Map.entry("감자 묶음",          new BundleRate(7,  20)),
        Map.entry("호박 묶음",          new BundleRate(14, 20)),
        Map.entry("수박 묶음",          new BundleRate(14, 20)),
        Map.entry("비트 묶음",          new BundleRate(14, 20)),
        Map.entry("조약돌 뭉치",        new BundleRate(7,  20)),
        Map.entry("심층암 조약돌 뭉치", new BundleRate(7,  20))
    );

    // ── 정규식 ────────────────────────────────────────────────────────
    // "N개 제작을 시작했습니다" 에서 개수 파싱
    private static final Pattern COUNT_PATTERN    = Pattern.compile(
            "([\\p{Nd}]+)\\s*개\\s*제작을\\s*시작했습니다");

    // 대체 패턴: 첫 "N개"
    private static final Pattern COUNT_FALLBACK = Pattern.compile(
            "([\\p{Nd}]{1,5})\\s*개");

    // 아이템명 앞의 폰트 아이콘(등급 표시) 처리
    private static final Pattern FONT_PREFIX_ALL = Pattern.compile("^([\\uA000-\\uA48F]+\\s*)+");
    /**
     * group(1) is the last icon run before whitespace, taken as the grade. group(2) is the rest of
     * the name, and earlier icon runs are dropped.
     */
    private static final Pattern GRADE_EXTRACT   = Pattern.compile("^(?:[\\uA000-\\uA48F]+\\s+)*([\\uA000-\\uA48F]+)\\s+(.+)$");

    // ── 상태: 마지막 제작 시작 정보 ──────────────────────────────────
    public static class CategoryEntry {
        public long                startedAt = System.currentTimeMillis();
        public double              totalSeconds = 0.0;
        public boolean             completed    = false;
        private final Map<String, Integer> items = new HashMap<>();

        public Map<String, Integer> items() { return items; }
    }

    public static final Map<Integer, CategoryEntry> categoryEntries = new HashMap<>();

    // ── 공개 메서드 ────────────────────────────────────────────────────

    /**
     * 제작 시작 메시지 처리.
     *
     * 흐름:
     *   < 또는 : 포함(플레이어 채팅) → return
     *   "제작을 시작했습니다" 미포함 → return
     *   ItemDatabase 전체 탐색으로 가장 긴 일치 아이템명 선택
     */
    public static void onCraftStart(String rawMsg) {
        if (rawMsg == null) return;

        // < 또는 : 가 하나라도 있으면 즉시 return
        if (rawMsg.indexOf('<') >= 0 || rawMsg.indexOf(':') >= 0) return;

        // "제작을 시작했습니다" 미포함 → 즉시 return
        if (!rawMsg.contains("제작을 시작했습니다")) return;

        // ItemDatabase 풀스캔 — 가장 긴 키 우선
        String condensed = ItemDatabase.normalize(rawMsg);
        String bestName = null;
        ItemDatabase.Entry bestInfo = null;
        int bestLen = -1;
        // Keeps the longest normalized key contained in the message, so a longer item name beats a
        // shorter name inside it. Empty keys are skipped because they would match every message.
        for (var dbEntry : ItemDatabase.getAll().entrySet()) {
            String norm = ItemDatabase.normalize(dbEntry.getKey());
            if (!norm.isEmpty() && condensed.contains(norm)
                    && norm.length() > bestLen) {
                bestLen = norm.length();
                bestName = dbEntry.getKey();
                bestInfo = dbEntry.getValue();
            }
        }
        if (bestName == null) return;

        // Exceptions from unexpected formats are swallowed so one odd message cannot break chat
        // handling.
        try {
            processCraftStart(rawMsg, condensed, bestName, bestInfo);
        } catch (Exception e) {
            // 예상 밖 포맷은 조용히 무시
        }
    }

    private static void processCraftStart(String raw, String condensed, String itemName, ItemDatabase.Entry info) {

        // 문자·숫자·공백 외의 특수문자를 공백으로 치환 후 처리
        String alphaOnly = raw.replaceAll("[^\\p{L}\\p{N}\\s]", " ").replaceAll("\\s+", " ").trim();

        // "N개 제작을 시작했습니다" 에서 N 파싱
        int count = 1;
        // COUNT_PATTERN is tried first. The fallback takes the first 1 to 5 digit "N개" anywhere,
        // and count stays 1 if neither matches.
        Matcher m = COUNT_PATTERN.matcher(alphaOnly);
        if (m.find()) {
            count = ChatNormalizer.parseUnicodeInt(m.group(1));
        } else {
            Matcher fb = COUNT_FALLBACK.matcher(alphaOnly);
            if (fb.find()) count = ChatNormalizer.parseUnicodeInt(fb.group(1));
        }

        // 제작 횟수 파싱
        int delta = ChatNormalizer.extractCompactDelta(condensed);

        // A non-positive delta means no craft count was found, so nothing is recorded.
        if (delta <= 0) return;

        // 묶음 아이템 1개 제작 시 → 2개 취급
        if (count == 1 && BUNDLE_ITEMS.contains(itemName)) {
            // A single bundle is priced as two units. For 호박 묶음 this never reaches the 14-count
            // fixed rate.
            count = 2;
        }

        // 시간 계산: 묶음 고정 개수면 고정 시간, 아니면 info.seconds() × count
        // 스킬 감소 적용 후 delta 배
        BundleRate rate = BUNDLE_RATES.get(itemName);
        // Example: 14 호박 묶음 take 20 s regardless of per-item seconds, while 3 of an 8 s item take
        // 24 s before reduction.
        double baseTime;
        if (rate != null && count == rate.count()) {
            baseTime = rate.seconds();
        } else {
            baseTime = info.seconds() * count;
        }
        double reducedTime = SkillManager.applyReduction(info.categoryId(), baseTime);
        // Reduction is applied per unit batch, then multiplied. A reduced 24 s with delta 2 gives
        // 48 s.
        double totalSecs   = reducedTime * delta;

        // TimerManager 타이머 추가
        int cat = info.categoryId();
        TimerManager.addCraft(cat, totalSecs);

        // CategoryEntry 업데이트 (회수 매칭용)
        CategoryEntry entry = categoryEntries.computeIfAbsent(cat, k -> new CategoryEntry());
        // Read after addCraft, so totalSeconds holds the category's combined remaining time, not
        // just this craft.
        double remaining = TimerManager.get(cat); // 합산된 남은 시간
        // Every new craft resets startedAt and completed, tying the entry to the latest timer
        // state.
        entry.startedAt    = System.currentTimeMillis();
        entry.totalSeconds = remaining;
        entry.completed    = false;

        // items에 추가 (같은 아이템 중복 시 카운트 누적)
        entry.items().merge(itemName, delta * count, Integer::sum);
    }

    /**
     * 아이템 회수 메시지 처리.
     * 회수된 수량만큼 해당 카테고리의 남은 아이템 수를 차감합니다.
     */
    public static void onCollect(String rawMsg) {
        if (rawMsg == null || rawMsg.isEmpty()) return;
        if (!rawMsg.contains("회수했습니다")) return;

        // 색상코드 + PUA 문자 제거
        String stripped = rawMsg.replaceAll("§.", "")
                                .replaceAll("[\\uE000-\\uF8FF]", "")
                                .replaceAll("[\\x{F0000}-\\x{10FFFD}]", "")
                                .trim();

        // 문자·숫자·공백 외의 특수문자를 공백으로 치환
        String clean = stripped.replaceAll("[^\\p{L}\\p{N}\\s]", " ")
                               .replaceAll("\\s+", " ").trim();

        // 파싱: "{item} 아이템 {n}개를 제작대에서 회수했습니다"
        Pattern p = Pattern.compile(
            "(.+?)\\s*아이템\\s*([\\p{Nd}]+)개를\\s*제작대에서\\s*회수했습니다"
        );
        Matcher mc = p.matcher(clean);

        // Messages that don't fit "{item} 아이템 {n}개를 제작대에서 회수했습니다" after cleaning are ignored.
        if (!mc.find()) return;

        String rawItemName = mc.group(1).trim();
        int count = ChatNormalizer.parseUnicodeInt(mc.group(2));

        // findDbKey: 프리픽스 제거 + 등급 추출 후 재시도
        String dbKey = findDbKey(rawItemName);

        if (dbKey == null) return;

        ItemDatabase.Entry info = ItemDatabase.get(dbKey);
        if (info == null) return;

        int cat = info.categoryId();
        CategoryEntry entry = categoryEntries.get(cat);
        // Collections only count against a category that already has a recorded craft start.
        if (entry == null) return;

        // 매칭: dbKey와 normalize 후 비교
        String matchKey = findMatchKey(entry, dbKey);
        if (matchKey == null) return;

        int prev = entry.items().getOrDefault(matchKey, 0);
        // Clamped at zero, so collecting more than recorded removes the item instead of going
        // negative.
        int remaining = Math.max(0, prev - count);
        if (remaining > 0) {
            entry.items().put(matchKey, remaining);
        } else {
            entry.items().remove(matchKey);

            // 남은 아이템이 없고 타이머도 끝났으면 제거
            boolean anyItem = entry.items().values().stream().anyMatch(v -> v > 0);
            // The entry and timer are dropped only when no items remain and the timer has reached
            // zero. Otherwise the entry stays for later collections.
            if (!anyItem) {
                double t = TimerManager.get(cat);
                if (t <= 0) {
                    categoryEntries.remove(cat);
                    TimerManager.removeCraft(cat);
                }
            }
        }
    }

    /** dbKey 찾기: 직접 매칭 → 등급 추출 후 재시도 */
    private static String findDbKey(String rawItemName) {
        // 1. 프리픽스(폰트 아이콘 다중) 제거 후 정규화 키 조회
        String stripped = FONT_PREFIX_ALL.matcher(rawItemName).replaceFirst("");
        // First try: strip every leading icon run and look up the bare name.
        String key = ItemDatabase.findKeyNormalized(ItemDatabase.normalize(stripped));
        if (key != null) return key;
        // 2. 등급 추출 후 {grade} {base} 재조립 → 재시도
        Matcher gm = GRADE_EXTRACT.matcher(rawItemName);
        // Second try: keep the last icon run as a grade in front of the name, joined by one space.
        if (gm.matches()) {
            String candidate = gm.group(1) + " " + gm.group(2);
            key = ItemDatabase.findKeyNormalized(ItemDatabase.normalize(candidate));
            if (key != null) return key;
        }
        return null;
    }

    /** entry.items() 에서 dbKey와 매칭되는 키 찾기 */
    private static String findMatchKey(CategoryEntry entry, String dbKey) {
        String targetNorm = ItemDatabase.normalize(dbKey);
        // 직접 탐색
        for (String k : entry.items().keySet()) {
            // Exact normalized matches are checked first so a containment match cannot shadow the
            // exact key.
            if (ItemDatabase.normalize(k).equals(targetNorm)) return k;
        }
        // 포함 관계 탐색
        for (String k : entry.items().keySet()) {
            String kn = ItemDatabase.normalize(k);
            // Containment in either direction counts. With several overlapping keys, the first one
            // in HashMap iteration order is returned.
            if (kn.contains(targetNorm) || targetNorm.contains(kn)) return k;
        }
        return null;
    }
}
