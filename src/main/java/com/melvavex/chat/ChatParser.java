package com.melvavex.chat;

import com.melvavex.timer.BaitTimer;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.MegaphoneTimer;
import com.melvavex.timer.OceanTimer;
import com.melvavex.timer.PerfumeTimer;
import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.SteamTimer;
import com.melvavex.timer.ValueableMiningTimer;

/**
 * 채팅 메시지 분기 처리 허브.
 * 각 타이머 클래스가 필요한 메서드를 선별적으로 호출.
 */
public class ChatParser {

    /**
     * Set once at startup; later config changes do not reach this copy.
     */
    private static int membershipGrade = 0;

    public static void setMembershipGrade(int grade) {
        membershipGrade = grade;
    }

    /**
     * onMessage(rawString, isOverlay)  ← Fabric 콜백 시그니처
     * isOverlay=true → 액션바 메시지 → 즉시 무시
     */
    public static void onMessage(String rawMsg, boolean isOverlay) {
        if (rawMsg == null || rawMsg.isBlank()) return;

        String msg = ChatNormalizer.normalize(rawMsg);

        if (isOverlay) return; // 액션바 메시지는 처리하지 않음

        // ── 확성기 타이머 ──────────────────────────────────────────
        if (msg.contains("확성기") || rawMsg.contains("확성기") || msg.contains("같은 명령어를")) {
            MegaphoneTimer.onChat(rawMsg, msg, membershipGrade);
        }
        // /확성기 명령어의 문구 전달
        if (rawMsg.contains("/확성기 ")) {
            // Phrase is cut from raw text after the first "/확성기 ", so any color codes stay in it.
            String phrase = rawMsg.substring(rawMsg.indexOf("/확성기 ") + "/확성기 ".length()).trim();
            if (!phrase.isEmpty()) MegaphoneTimer.onCommandSent(phrase);
        }

        // ── 제작 수령 ───────────────────────────────────────────
        CraftTimer.onCollect(rawMsg);

        // ── 오션오더 — 낚시 알림 + 일일정보 ─────────
        if (msg.contains("오션오더") && msg.contains("낚았습니다")) {
            OceanTimer.onFishCaught(msg);
        }
        if (msg.contains("일일") || msg.contains("오션오더") || msg.contains("오션 오더")) {
            OceanTimer.onDailyInfo(msg);
        }

        // ── 제작 쿨타임 시작 ────────────────────────────────────────
        if (rawMsg.contains("제작을 시작했습니다")) {
            // Mining gets the first claim on a craft start; CraftTimer only sees it if that claim
            // fails.
            if (!ValueableMiningTimer.tryCraftStart(rawMsg)) CraftTimer.onCraftStart(rawMsg);
        }

        // ── 플레이어 채팅이 아닌 시스템 메시지만 처리 (<Nick> 이나 Nick: 형태 제외) ──
        if (rawMsg.indexOf('<') >= 0 || rawMsg.indexOf(':') >= 0) return;

        if (msg.contains("판매를 시작했습니다")) {
            // The slot comes from the last attacked or used entity's position.
            SaleTimer.onSaleStart(SaleTimer.lastNearSlot);
        }
        if (msg.contains("판매를 완료했습니다")) {
            SaleTimer.onSaleComplete(SaleTimer.lastNearSlot);
        }

        // ── 향장품 / 우유 스팀 ──────────────────────────────────────
        if (msg.contains("향장품")) {
            PerfumeTimer.onCraftStart(rawMsg, msg);
            PerfumeTimer.onCollect(msg);
        }
        if (msg.contains("오션오더") && msg.contains("도착")) {
            OceanTimer.onArrival();
        }
        if (msg.contains("우유 스팀")) {
            SteamTimer.onSteamStart(rawMsg, msg);
            SteamTimer.onCollect(msg);
        }
        if (msg.contains("떡밥") && msg.contains("활성화")) {
            BaitTimer.onChat(msg);
        }
    }
}
