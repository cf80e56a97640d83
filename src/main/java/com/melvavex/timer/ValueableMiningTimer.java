package com.melvavex.timer;

import com.melvavex.chat.ChatNormalizer;
import com.melvavex.config.ConfigManager;
import com.melvavex.item.ValueableMiningDB;
import com.melvavex.skill.SkillManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class ValueableMiningTimer {

    private static final Pattern CRAFT_TIME_PATTERN =
            Pattern.compile("제작\\s*시간\\s*[:：]\\s*([\\p{Nd}]+)\\s*초");
    private static final Pattern COUNT_PATTERN =
            Pattern.compile("([\\p{Nd}]+)\\s*개\\s*제작을\\s*시작했습니다");
    // 폴백: 메시지 내 첫 번째 "N개"
    private static final Pattern COUNT_FALLBACK =
            Pattern.compile("([\\p{Nd}]{1,5})\\s*개");

    // 아이템 클릭 시 등록된 대기 재료 정보
    public static String pendingItemName  = null;
    /**
     * pendingSeconds is only meaningful while pendingItemName is non-null. Neither is reset after
     * a craft or a failed click, so an older pending value survives.
     */
    public static double pendingSeconds   = 0;

    /**
     * 아이템 클릭 시 제작 환경 데이터를 수신하여 대기 상태로 등록.
     * 판정: 1) "제작 시작하기" 버튼 이름 제외, 2) DB 등록 여부, 3) 툴팁 기재시간 일치
     * 셋 중 하나라도 실패하면 대기 상태 미설정.
     */
    public static void recordItemClick(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }

        String name = stack.method_7964().getString();
        if (name == null || name.isBlank()) return;

        class_310 client = class_310.method_1551();
        Double tooltipSec = null;
        // Without client.field_1724, tooltipSec stays null and the click is dropped at the tooltip
        // check below.
        if (client.field_1724 != null) {
            tooltipSec = parseCraftTimeFromTooltip(stack, client);
        }

        if (ValueableMiningDB.isCraftStartButton(name)) return;
        if (!ValueableMiningDB.isMaterial(name)) return;
        if (tooltipSec == null) return;

        Double matched = ValueableMiningDB.matchByTooltip(name, tooltipSec);
        if (matched == null) return;

        // This stores the canonical display name, not the clicked name, so the chat match and the
        // pending value share one spelling.
        pendingItemName = ValueableMiningDB.canonicalBaseName(name);
        pendingSeconds  = matched;
    }

    /**
     * 채팅 제작 시작 이벤트 처리.
     * 시간 감소율을 적용하고 DB 매칭 아이템이 있다면 활성 상태로 전환.
     * @return 제작 메시지였으면 true
     */
    public static boolean tryCraftStart(String rawMsg) {
        if (rawMsg == null) return false;

        // '<' 또는 ':'가 포함된 메시지는 제작 알림으로 보지 않음
        if (rawMsg.indexOf('<') >= 0 || rawMsg.indexOf(':') >= 0) return false;
        if (!rawMsg.contains("제작을 시작했습니다")) return false;

        // 공백 전체 제거
        String condensed = rawMsg.replaceAll("\\s+", "");
        String matchedBase = ValueableMiningDB.findBaseNameInMessage(condensed);
        if (matchedBase == null) return false; // DB 매칭 없음

        // 툴팁 클릭을 통해 등록된 대기 아이템(pending)과 일치 검증
        if (!hasValidPending(matchedBase)) {
            // 일치하지 않으면 타이머 갱신 없이 제작 메시지로만 처리
            return true;
        }

        int count = parseCount(rawMsg);

        // 압축 메시지에서 delta 값 추출 (0 이하면 무시)
        int delta = ChatNormalizer.extractCompactDelta(condensed);
        // A delta of zero or less is still consumed as a craft message, but nothing is added.
        if (delta <= 0) return true;

        // 기준시간 * 제작수량
        double baseTime = pendingSeconds * count;

        // 스킬 능력 시간 감소율 적용 (카테고리 2: 가치 채굴)
        double reduced = SkillManager.applyReduction(CraftTimer.CAT_MINING, baseTime);

        // 타이머 세션에 가치 채굴 템 누적
        double add = reduced * delta;
        // With 30 s, count 4 and no reduction, baseTime is 120; with delta 2, add is 240.
        TimerManager.addCraft(CraftTimer.CAT_MINING, add);

        // CraftTimer의 카테고리 엔트리 상태 갱신
        CraftTimer.CategoryEntry entry = CraftTimer.categoryEntries
                .computeIfAbsent(CraftTimer.CAT_MINING, k -> new CraftTimer.CategoryEntry());
        entry.startedAt = System.currentTimeMillis();
        // 누적 후 남은 시간을 총 시간으로 설정
        entry.totalSeconds = TimerManager.get(CraftTimer.CAT_MINING);
        entry.completed = false;

        // Using the example numbers, count 4 and delta 2 add 8 to this base's item tally.
        entry.items().merge(matchedBase, delta * count, Integer::sum); // matchedBase 사용

        ConfigManager.save();
        return true;
    }

    /** pending 아이템이 현재 제작 중인 아이템과 일치하는지 확인 */
    private static boolean hasValidPending(String matchedBase) {
        if (pendingItemName == null) return false;

        // 정규화 후 비교
        String pendingNorm = ChatNormalizer.forMatch(pendingItemName);
        String matchedNorm = ChatNormalizer.forMatch(matchedBase);

        return pendingNorm.equals(matchedNorm);
    }

    /**
     * "XX 개 제작을 시작했습니다" 에서 유니코드 호환 숫자를 추출.
     * 패턴 매칭 후 ChatNormalizer로 int 변환.
     */
    private static int parseCount(String raw) {
        // 문자·숫자·공백 외의 문자를 공백으로 치환
        String alphaOnly = raw.replaceAll("[^\\p{L}\\p{N}\\s]", " ");
        alphaOnly = alphaOnly.replaceAll("\\s+", " ").trim();

        Matcher m = COUNT_PATTERN.matcher(alphaOnly);
        if (m.find()) {
            return ChatNormalizer.parseUnicodeInt(m.group(1));
        }
        // 폴백: 첫 번째 "X 개" 패턴
        Matcher fb = COUNT_FALLBACK.matcher(alphaOnly);
        if (fb.find()) {
            return ChatNormalizer.parseUnicodeInt(fb.group(1));
        }
        // A message with no readable count is treated as a single craft.
        return 1;
    }

    private static Double parseCraftTimeFromTooltip(class_1799 stack, class_310 client) {
        List<class_2561> tooltip = stack.method_7950(
                class_1792.class_9635.method_59528(client.field_1687),
                client.field_1724,
                class_1836.field_41070);
        for (class_2561 line : tooltip) {
            if (line == null) continue;
            Matcher m = CRAFT_TIME_PATTERN.matcher(line.getString());
            if (m.find()) {
                int sec = ChatNormalizer.parseUnicodeInt(m.group(1));
                // The first tooltip line with a positive whole-second value wins. Zero is skipped
                // so later lines can still match.
                if (sec > 0) return (double) sec;
            }
        }
        return null;
    }
}
