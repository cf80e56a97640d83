package com.melvavex.chat;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 채팅 메시지 정규화 유틸.
 * - 색상 코드(§x) 제거
 * - 유니코드 사설 영역(탭 아이콘 등) 제거
 * - 비BMP 사설 영역 제거
 * - 공백 정리
 */
public class ChatNormalizer {

    // ─── 색상 코드 ────────────────────────────────────────────────
    private static final Pattern COLOR_CODE =
        Pattern.compile("§.");

    // ─── 유니코드 사설 영역 등 아이콘 문자 ─────────────────────────
    // E000–F8FF     : PUA (Private Use Area)
    // F0000–10FFFD  : 보충 사설 영역
    // A000–A48F     : Yi Syllables
    private static final Pattern PRIVATE_USE =
        Pattern.compile("[\\uE000-\\uF8FF]|[\\x{F0000}-\\x{10FFFD}]|[\\uA000-\\uA48F]");

    // ─── 연속 공백 ──────────────────────────────────────────────
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    /**
     * 채팅 메시지를 정규화된 형태로 변환.
     * 색상 코드, 아이콘 문자를 제거하고 연속 공백을 하나로 줄임.
     *
     * <pre>
     * "§7§λ완료 화분 중량이 60 이상입니다."
     * → "완료 화분 중량이 60 이상입니다."
     * </pre>
     */
    public static String normalize(String raw) {
        if (raw == null) return "";
        String s = COLOR_CODE.matcher(raw).replaceAll("");
        // 사설 영역 문자 제거 (탭 아이콘 등)
        s = PRIVATE_USE.matcher(s).replaceAll("");
        // 그 다음 NFKC 정규화 (호환 문자 → 표준 문자)
        s = Normalizer.normalize(s, Normalizer.Form.NFKC);
        // NFKC has already turned no-break spaces into plain spaces, so this ASCII-only \s still
        // collapses them.
        s = WHITESPACE.matcher(s).replaceAll(" ").trim();
        return s;
    }

    /**
     * 아이템명 정규화 — 앞쪽 아이콘/기호 문자 제거.
     * [ ] 브라켓은 보존.
     *
     * <pre>
     * "[부러진 다이아몬드 곡괭이]"       → "[부러진 다이아몬드 곡괭이]"
     * "Green Rose"                      → "Green Rose"
     * </pre>
     */
    public static String cleanItemName(String raw) {
        if (raw == null) return "";
        String s = normalize(raw);
        // [...] 형식: 브라켓은 두고 안쪽 앞 아이콘만 제거
        if (s.startsWith("[") && s.endsWith("]")) {
            String inner = s.substring(1, s.length() - 1).trim();
            inner = stripLeadingIcons(inner);
            return "[" + inner + "]";
        }
        return stripLeadingIcons(s);
    }

    /** 앞쪽 아이콘/기호 제거 — 한글/영문/한자/숫자로 시작하는 부분부터 반환 */
    private static String stripLeadingIcons(String s) {
        int start = 0;
        while (start < s.length()) {
            char c = s.charAt(start);
            if (Character.isWhitespace(c)) { start++; continue; }
            // 아이콘이 아닌 실제 아이템명 시작 (한글/영문/한자/숫자)
            if (isItemNameChar(c)) break;
            start++;
        }
        // If only icons or spaces are found, the trimmed input is returned unchanged rather than
        // an empty string.
        return start > 0 && start < s.length() ? s.substring(start).trim() : s.trim();
    }

    private static boolean isItemNameChar(char c) {
        if (Character.isDigit(c)) return true;
        var s = Character.UnicodeScript.of(c);
        return s == Character.UnicodeScript.HANGUL
            || s == Character.UnicodeScript.LATIN
            || s == Character.UnicodeScript.HAN;
    }

    /**
     * 키워드 매칭용 정규화 (공백·색코드·사설영역 모두 제거 + 소문자).
     * 서버마다 공백/포맷이 달라도 핵심 토큰만 비교.
     *
     * <pre>
     * "현재 완료된 화분의 중량은 80 입니다."
     * → "현재완료된화분의중량은80입니다"
     * </pre>
     */
    public static String forMatch(String raw) {
        if (raw == null) return "";
        String s = COLOR_CODE.matcher(raw).replaceAll("");
        s = PRIVATE_USE.matcher(s).replaceAll("");
        // NFKC 정규화 (호환 문자 → 표준 문자)
        s = Normalizer.normalize(s, Normalizer.Form.NFKC);
        // 그 다음 모든 공백류, §, 마침표, BMP 사설영역 제거
        s = s.replaceAll("[\\s\\u00a7.\\uE000-\\uF8FF]", "");
        // Locale.ROOT keeps lowercasing the same on every system locale.
        return s.toLowerCase(Locale.ROOT);
    }

    // key=카운트를 뺀 prefix, value=가장 최근 본 카운트
    private static final Map<String, Integer> compactCache = new HashMap<>();

    /**
     * "prefix (count)" 또는 "prefix [count]" 형식의 끝 카운트를 파싱해 이전 대비 증가분을 반환.
     * 카운트가 없으면 1, 같으면 0, 줄어들면 새 카운트를 그대로 반환.
     * @return 새로 반영할 수 (0이면 스킵)
     */
    public static int extractCompactDelta(String raw) {
        // Raw must be non-null. Example: "Iron (1)", then "Iron (3)" returns 2, "Iron (3)" again
        // returns 0, and "Iron (2)" returns 2.
        String trimmed = raw.strip();
        int count = parseTrailingCount(trimmed);
        if (count <= 0) {
            // Without a count the whole trimmed text is the key and the delta is always 1.
            compactCache.put(trimmed, 1);
            return 1;
        }
        String base = stripTrailingCount(trimmed);
        int prev = compactCache.getOrDefault(base, 0);
        if (count > prev) {
            compactCache.put(base, count);
            return count - prev;   // 정상 증가
        } else if (count == prev) {
            return 0;              // 같은 카운트 → 스킵
        } else {
            // count < prev → 리셋으로 보고 새 카운트 그대로 반영
            compactCache.put(base, count);
            return count;
        }
    }

    /** 끝의 (N) 또는 [N] 숫자를 추출. 없으면 0 반환 */
    private static int parseTrailingCount(String s) {
        int len = s.length();
        // "(1)" is the shortest string that can carry a count.
        if (len < 3) return 0;
        char last = s.charAt(len - 1);
        char open = last == ')' ? '(' : last == ']' ? '[' : '\0';
        if (open == '\0') return 0;
        int start = s.lastIndexOf(open);
        if (start < 0) return 0;
        String inner = s.substring(start + 1, len - 1);
        try {
            return Integer.parseInt(inner);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 끝의 (N) / [N] 제거한 prefix 반환 */
    private static String stripTrailingCount(String s) {
        int len = s.length();
        char last = s.charAt(len - 1);
        char open = last == ')' ? '(' : last == ']' ? '[' : '\0';
        if (open == '\0') return s;
        int start = s.lastIndexOf(open);
        // A bracket at index 0, as in "(5)", leaves the whole string as the key.
        return start > 0 ? s.substring(0, start).stripTrailing() : s;
    }

    /** 문자열 안의 숫자(유니코드 숫자 포함)를 이어 붙여 정수로 해석. 없거나 0 이하면 1 */
    public static int parseUnicodeInt(String s) {
        if (s == null || s.isEmpty()) return 1;
        int value = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // 0~9 값을 갖는 문자만 자릿수로 사용, 나머지는 건너뜀
            int digit = Character.getNumericValue(c);
            if (digit >= 0 && digit <= 9) {
                value = value * 10 + digit;
            }
        }
        return value <= 0 ? 1 : value;
    }
}
