package com.melvavex.hud;

import com.melvavex.server.RebootCalculator;
import com.melvavex.server.ServerChannelTracker;

import java.util.List;
import java.util.OptionalLong;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * 다음 재부팅까지 남은 시간을 단일 카드로 표시하는 HUD 렌더러.
 * {@link GridHudRenderer}의 단일 카드 렌더러를 재사용해 커스텀 이모지 텍스처(emoji_reboot)와 함께 그린다.
 */
public class RebootHudRenderer {

    private static final int ACCENT = 0xFF555555;
    private static final class_2960 ICON =
            class_2960.method_60655("melvavex", "textures/gui/emoji_reboot.png");

    /** 재부팅 HUD 표시 여부. 기본 true. */
    public static boolean enabled = true;

    /** 재부팅 HUD 기본 배치: 상단 중앙(anchor 0.5, 0). */
    public static final double DEFAULT_X = 0.5;
    public static final double DEFAULT_Y = 0.0;

    public static void render(class_332 ctx, float tickDelta) {
        if (!enabled) return;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;

        ServerChannelTracker tracker = ServerChannelTracker.getInstance();
        // The tracker is refreshed from the boss bars on every frame, before the detection check.
        tracker.updateFromBossBars(client);

        if (!tracker.isDetected()) return;

        OptionalLong secs = RebootCalculator.secondsUntil(tracker.getServerType(), tracker.getChannel());
        // Nothing is drawn when no reboot time can be computed for the detected server and
        // channel.
        if (secs.isEmpty()) return;

        long remain = secs.getAsLong();
        // 30초 이하는 붉은색으로 강조, 평상시는 흰색.
        int color = remain <= 30 ? 0xFFFF5555 : 0xFFFFFFFF;

        var card = new GridHudRenderer.Card(
                List.of(new GridHudRenderer.Line(class_2561.method_43470(formatRemain(remain)), color, ICON)),
                ACCENT);

        // 기본값(DEFAULT_X/Y) 폴백 + 정규화 좌표로 재부팅 HUD 전용 위치 사용.
        double rx = HudRenderer.rebootPosX < 0 ? DEFAULT_X : HudRenderer.rebootPosX;
        double ry = HudRenderer.rebootPosY < 0 ? DEFAULT_Y : HudRenderer.rebootPosY;
        GridHudRenderer.renderSingleCard(ctx, client, card, rx, ry, HudRenderer.scale);
    }

    private static String formatRemain(long sec) {
        // Negative values are shown as 00:00:00. Hours are not wrapped, so 3725 becomes 01:02:05
        // and 100 hours or more prints extra digits.
        if (sec < 0) sec = 0;
        long h = sec / 3600, m = (sec % 3600) / 60, s = sec % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }
}
