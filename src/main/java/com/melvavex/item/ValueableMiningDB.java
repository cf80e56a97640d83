package com.melvavex.item;

import com.melvavex.chat.ChatNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 가치 채굴 템 목록.
 *
 * 항목 이름은 "베이스명(등급)" 형식이며, 괄호가 없거나 베이스명/등급이 비어 있으면 무시됩니다.
 *
 * byBaseNorm: normalized base name → [Entry(displayBase, grade, seconds)]
 */
public class ValueableMiningDB {

    public record Entry(String baseName, String grade, double seconds) {}

    // key: ChatNormalizer.forMatch(baseName), value: 옵션 목록
    private static final Map<String, List<Entry>> byBaseNorm = new HashMap<>();
    // normalized base → canonical display base (첫 등록명)
    private static final Map<String, String> canonicalBase = new HashMap<>();

    /**
     * Both maps are cleared together so isMaterial and matchByTooltip never disagree about which
     * bases exist.
     */
    public static void clear() {
        byBaseNorm.clear();
        canonicalBase.clear();
    }

    public static void addEntry(String fullName, double seconds) {
        if (fullName == null || fullName.isBlank()) return;
        // The last parentheses decide the split, so "A(b)(c)" gives base "A(b)" and grade "c"; a
        // ')' before the last '(' rejects the name.
        int open = fullName.lastIndexOf('(');
        int close = fullName.lastIndexOf(')');
        if (open < 0 || close <= open) return;
        String base = fullName.substring(0, open).trim();
        String grade = fullName.substring(open + 1, close).trim();
        if (base.isEmpty() || grade.isEmpty()) return;
        String norm = ChatNormalizer.forMatch(base);
        // The first spelling registered for a normalized base stays the display name, and later
        // variants only add entries.
        canonicalBase.putIfAbsent(norm, base);
        byBaseNorm.computeIfAbsent(norm, k -> new ArrayList<>())
                  .add(new Entry(base, grade, seconds));
    }

    /** "제작 시작하기" 등 제작 버튼 이름 여부. 가치채굴 판별에서 제외. */
    public static boolean isCraftStartButton(String name) {
        if (name == null || name.isBlank()) return false;
        String normalized = itemNorm(name);
        return normalized.contains("제작시작하기");
    }

    /**
     * 클릭한 아이템 이름이 DB에 등록된 가치채굴 재료인지 여부.
     * 복수 등급이 있어도 이름만 알면 판정 가능 (레시피 식별용).
     * 시간 정확한 매칭은 matchByTooltip()으로 별도 처리.
     * "제작 시작하기" 버튼은 재료가 아니므로 false.
     */
    public static boolean isMaterial(String name) {
        if (name == null || name.isBlank()) return false;
        if (isCraftStartButton(name)) return false;
        String norm = itemNorm(name);
        return canonicalBase.containsKey(norm);
    }

    /**
     * 아이템 이름 & 정확한 시간으로 DB에 등록된 시간을 반환.
     * 여러 등급이 동일 기재시간을 가질 경우, DB 등록 순서(먼저 등록된 항목)가 우선.
     * 이름이 다르거나 시간이 다르면 null 반환.
     */
    public static Double matchByTooltip(String itemName, double tooltipSeconds) {
        if (itemName == null || itemName.isBlank()) return null;
        String norm = itemNorm(itemName);
        List<Entry> entries = byBaseNorm.get(norm);
        if (entries == null) return null;
        // 동일 시간의 모든 매칭 중 가장 먼저 등록된 항목 사용
        for (Entry e : entries) {
            // The comparison is exact double equality, so an entry of 30.5 can never match a
            // whole-second tooltip value. When grades share a time, the earliest added one wins.
            if (e.seconds() == tooltipSeconds) return e.seconds();
        }
        return null;
    }

    /** 아이템 이름으로 canonical 베이스명 반환 (null이면 재료 아님) */
    public static String canonicalBaseName(String itemName) {
        if (itemName == null) return null;
        return canonicalBase.get(itemNorm(itemName));
    }

    /** 아이템 이름 정리 후 매칭용 정규화 문자열 */
    private static String itemNorm(String name) {
        // Lookups pass through cleanItemName before forMatch, while stored keys only went through
        // forMatch, so raw item names can match DB entries.
        return ChatNormalizer.forMatch(ChatNormalizer.cleanItemName(name));
    }

    // ── 채팅 메시지 매칭 지원 ─────────────────────────────────────

    /**
     * 채팅 메시지(공백 전체 제거된 상태)에서 DB 등록 베이스명을 찾아 canonical display name 반환.
     * 긴 이름 우선 매칭.
     * "탁월한" 바로 뒤에 오는 이름은 제외.
     */
    public static String findBaseNameInMessage(String condensed) {
        String best = null;
        int bestLen = 0;
        for (Map.Entry<String, String> e : canonicalBase.entrySet()) {
            String norm = e.getKey();
            String display = e.getValue();
            // A base is skipped if it appears right after "탁월한" anywhere in the message, even if
            // it also appears elsewhere without it.
            if (condensed.contains("탁월한" + norm)) continue;
            // The strict '>' keeps the earlier hit on equal lengths, and HashMap order decides
            // which one is earlier.
            if (condensed.contains(norm) && norm.length() > bestLen) {
                best = display;
                bestLen = norm.length();
            }
        }
        return best;
    }

    /** 전체 목록의 읽기 전용 사본 */
    public static Map<String, List<Entry>> getAll() {
        Map<String, List<Entry>> copy = new HashMap<>();
        for (Map.Entry<String, List<Entry>> e : byBaseNorm.entrySet())
            copy.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
        return Collections.unmodifiableMap(copy);
    }
}
