package com.melvavex.hud;

import net.minecraft.class_310;
import net.minecraft.class_332;

public class HudRenderer {

    // 위치는 창 기준 정규화 비율(0~1). 음수는 아직 설정되지 않았음을 뜻한다.
    public static double posX = -1.0, posY = -1.0;
    public static double rebootPosX = -1.0, rebootPosY = -1.0;
    public static boolean horizontal = false;
    public static double scale = 0.75;

    public static void render(class_332 ctx, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) return;

        // 기본값: 우하단(anchor 1,1 = 창 오른쪽 아래).
        if (posX < 0) posX = 1.0;
        if (posY < 0) posY = 1.0;

        GridHudRenderer.render(ctx, client, posX, posY, scale, horizontal);
        RebootHudRenderer.render(ctx, tickDelta);
    }

    /** 클라이언트 표시 창(w×h)에서 패널의 왼쪽 위 픽셀 좌표(px, py)를 받아 앵커 비율로 저장한다. */
    public static void setPixelAnchor(int px, int py, int screenW, int screenH, int panelW, int panelH) {
        // Each ratio is the pixel position divided by the movable range, or 0.5 when the panel
        // does not fit. It is then clamped to 0..1.
        posX = (screenW > panelW) ? (double) px / (screenW - panelW) : 0.5;
        posY = (screenH > panelH) ? (double) py / (screenH - panelH) : 0.5;
        posX = Math.max(0.0, Math.min(1.0, posX));
        posY = Math.max(0.0, Math.min(1.0, posY));
    }
}
