package com.melvavex.timer;

import com.melvavex.chat.ChatNormalizer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;

/**
 * @file        MegaphoneTimer.java
 * @description 확성기 사용 쿨타임 감지.
 *
 * ── 쿨타임 (멤버십 등급별) ───────────────────────────────────────────────
 *   없음       : 600초
 *   프로       : 420초
 *   엘리트     : 300초
 *   프레스티지 : 180초
 *
 * ── 감지 방식 ────────────────────────────────────────────────────────────
 *   "확성기 쿨타임 중입니다 (남은 시간: ...)" → 남은 시간으로 타이머 설정
 *   "같은 명령어를 짧은 시간에" → 대기 중인 명령 취소
 *   본인 이름의 확성기 메시지 감지 → 등급별 쿨타임 시작
 *   명령 전송 후 일정 시간이 지나면 자동으로 쿨타임 시작
 */
public class MegaphoneTimer {

    // ── 쿨타임 상수 ───────────────────────────────────────────────────
    public static final double COOLDOWN_NONE     = 10 * 60.0; // 없음: 10분
    public static final double COOLDOWN_PRO      = 7 * 60.0;  // 프로: 7분
    public static final double COOLDOWN_ELITE    = 5 * 60.0;  // 엘리트: 5분
    public static final double COOLDOWN_PRESTIGE = 3 * 60.0;  // 프레스티지: 3분

    // 명령 전송 후 이 시간이 지나면 쿨타임 자동 시작
    private static final long AUTO_START_WAIT_MS = 1500;

    private static final Pattern COOLDOWN_MINSEC =
            Pattern.compile("확성기\\s*쿨타임\\s*중입니다\\.?\\s*\\(남은 시간:\\s*(\\d+)분\\s*(\\d+)초\\)");
    private static final Pattern COOLDOWN_SEC =
            Pattern.compile("확성기\\s*쿨타임\\s*중입니다\\.?\\s*\\(남은 시간:\\s*(\\d+)초\\)");
    private static final Pattern SHORT_INTERVAL =
            Pattern.compile("같은\\s*명령어를\\s*짧은\\s*시간에", Pattern.CASE_INSENSITIVE);

    // ── 플레이어 표시명: 확성기 메시지 작성자 판별용 ─────────────────
    public static String displayName = "";

    public static void setDisplayName(String name) {
        displayName = name == null ? "" : name.trim();
    }

    public static String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    // 설정된 표시명이 없으면 프로필 이름, 그다음 엔티티 이름 사용
    public static String getEffectiveDisplayName() {
        // A non-blank set name always wins. Client lookups run only when none is set, and any
        // failure there yields "".
        if (displayName != null && !displayName.isBlank()) return displayName;
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.field_1724 == null) return "";
            String profileName = client.field_1724.method_7334().getName();
            if (profileName != null && !profileName.isBlank()) return profileName;
            String entityName = client.field_1724.method_5477().getString();
            return entityName == null || entityName.isBlank() ? "" : entityName;
        } catch (Exception ignored) {
            return "";
        }
    }

    // ── 대기 중인 명령 ────────────────────────────────────────────────
    private static String pendingPhrase     = null;
    private static String pendingPhraseNorm = null;
    private static long   pendingAt         = 0;

    public static void onCommandSent(String phrase) {
        if (phrase == null || phrase.isBlank()) return;
        pendingPhrase     = phrase;
        pendingPhraseNorm = ChatNormalizer.forMatch(phrase);
        pendingAt         = System.currentTimeMillis();
    }

    /**
     * If no cooldown or rejection reply clears the pending command within 1.5 s of sending, the
     * grade-based cooldown starts anyway.
     */
    public static void tick(int membershipGrade) {
        if (pendingPhraseNorm == null || pendingAt <= 0) return;
        long elapsed = System.currentTimeMillis() - pendingAt;
        if (elapsed >= AUTO_START_WAIT_MS) {
            startTimer(membershipGrade);
            clearPending();
        }
    }

    /**
     * 채팅 메시지 감지.
     *
     * 1. "같은 명령어를 짧은 시간에" → 대기 명령 취소
     * 2. 쿨타임 중입니다 (분:초 또는 초 형식) → 남은 시간으로 타이머 설정
     * 3. 본인의 확성기 메시지 → 등급별 쿨타임 시작
     *
     * @param membershipGrade 1=프로, 2=엘리트, 3=프레스티지, 그 외=없음
     */
    public static void onChat(String rawMsg, String normalizedMsg, int membershipGrade) {
        // normalizedMsg is not null-checked here, so callers must pass a non-null value whenever
        // rawMsg is non-empty.
        if (rawMsg == null || rawMsg.isEmpty()) return;

        // 1. 짧은 간격 경고
        if (SHORT_INTERVAL.matcher(normalizedMsg).find()) {
            // Clearing pending means tick will not auto-start a cooldown for that command.
            clearPending();
            return;
        }

        // 2. 쿨타임 남은 시간
        Matcher m1 = COOLDOWN_MINSEC.matcher(rawMsg);
        if (m1.find()) {
            int min = 0, sec = 0;
            try { min = Integer.parseInt(m1.group(1)); } catch (Exception ignored) {}
            try { sec = Integer.parseInt(m1.group(2)); } catch (Exception ignored) {}
            // The server-reported remaining time replaces the grade-based cooldown and cancels any
            // pending auto-start.
            TimerManager.setCraft(TimerManager.MEGAPHONE_KEY, min * 60 + sec);
            clearPending();
            return;
        }
        Matcher m2 = COOLDOWN_SEC.matcher(rawMsg);
        if (m2.find()) {
            int sec = 0;
            try { sec = Integer.parseInt(m2.group(1)); } catch (Exception ignored) {}
            TimerManager.setCraft(TimerManager.MEGAPHONE_KEY, sec);
            clearPending();
            return;
        }

        // 3. 작성자 구분자(:)가 없으면 무시
        if (!rawMsg.contains(":")) return;

        // 본인이 보낸 확성기 메시지인지 확인
        if (!isMyMegaphoneMessage(rawMsg)) return;

        // 대기 명령이 있으면 메시지 내용이 그 명령을 포함할 때만 시작
        String phrase = rawMsg.substring(rawMsg.lastIndexOf(':') + 1).trim();
        // The body is the text after the last ':'. An own message with an empty body starts
        // nothing.
        if (phrase.isEmpty()) return;
        String phraseNorm = ChatNormalizer.forMatch(phrase);
        // With no pending command, any own megaphone message starts the cooldown. Otherwise the
        // body must contain the normalized pending phrase.
        if (pendingPhraseNorm == null || phraseNorm.contains(pendingPhraseNorm)) {
            startTimer(membershipGrade);
            clearPending();
        }
    }

    private static boolean isMyMegaphoneMessage(String rawMsg) {
        try {
            String myName = getEffectiveDisplayName();
            if (myName.isBlank()) return false;
            // The sender is the text between the last ']' and the last ':'. A message without a
            // ']' before that ':' is never treated as one's own.
            int closeBracket = rawMsg.lastIndexOf(']');
            int colon = rawMsg.lastIndexOf(':');
            if (closeBracket < 0 || colon < 0 || colon <= closeBracket) return false;
            String sender = rawMsg.substring(closeBracket + 1, colon).trim();
            String senderNorm = ChatNormalizer.forMatch(sender);
            String myNorm = ChatNormalizer.forMatch(myName);
            // Equality or containment in either direction counts as a match, and an empty sender
            // never matches.
            return !senderNorm.isEmpty() &&
                    (senderNorm.equals(myNorm) || senderNorm.contains(myNorm) || myNorm.contains(senderNorm));
        } catch (Exception ignored) {
            return false;
        }
    }

    private static void startTimer(int membershipGrade) {
        // Grades outside 1 to 3, including 0, fall back to the 10-minute default.
        double secs = switch (membershipGrade) {
            case 1  -> COOLDOWN_PRO;
            case 2 -> COOLDOWN_ELITE;
            case 3 -> COOLDOWN_PRESTIGE;
            default -> COOLDOWN_NONE;
        };
        TimerManager.setCraft(TimerManager.MEGAPHONE_KEY, secs);
    }

    private static void clearPending() {
        pendingPhrase     = null;
        pendingPhraseNorm = null;
        pendingAt         = 0;
    }
}
