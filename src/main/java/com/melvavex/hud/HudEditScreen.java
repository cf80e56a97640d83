/*
 * Lets the user drag two preview boxes, one for the timer HUD and one for the reboot HUD, to
 * choose where those HUDs appear. Positions live in HudRenderer's static fields as ratios of the
 * movable range, where 0 is the left or top edge and 1 is the right or bottom edge. method_25426
 * converts the ratios to pixels, and releasing a drag or pressing save converts the pixels back. A
 * negative ratio means the position is unset and falls back to a default. Only the save button
 * writes to disk; closing by any other path leaves the ratios changed in memory but unsaved.
 */
package com.melvavex.hud;

import com.melvavex.config.ConfigManager;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public class HudEditScreen extends class_437 {

    /**
     * The movable range of the timer box is the window size minus these dimensions.
     */
    private static final int PREVIEW_W = 90;
    private static final int PREVIEW_H = 24;
    private static final String PREVIEW_TEXT = "[예시] 05:00";

    // 재부팅 HUD 미리보기 박스 크기 (위치 표시용).
    private static final int REBOOT_W = 96;
    private static final int REBOOT_H = 24;

    // 드래그 대상: 0=없음, 1=타이머 프리뷰, 2=재부팅 프리뷰
    private int dragTarget = 0;
    /**
     * Offset of the grab point inside the box, so the box keeps its place under the cursor instead
     * of snapping its corner to it.
     */
    private int dragOffX;
    private int dragOffY;

    // 타이머 HUD 프리뷰 박스의 현재 위치 (픽셀)
    private int previewX;
    private int previewY;

    // 재부팅 HUD 프리뷰 박스의 현재 위치 (픽셀)
    private int rebootX;
    private int rebootY;

    private final class_437 parent;

    public HudEditScreen(class_437 parent) {
        super(class_2561.method_43470("HUD 위치 설정"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Pixels are recomputed from the ratios on every init, so resizing the window keeps each
        // box at the same relative place.
        updatePreviewFromRatio();

        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("위치 초기화"), btn -> {
                            // 타이머: 우하단 (1.0, 1.0), 재부팅: 상단 중앙 (0.5, 0.0)
                            HudRenderer.posX = 1.0;
                            HudRenderer.posY = 1.0;
                            HudRenderer.rebootPosX = RebootHudRenderer.DEFAULT_X;
                            HudRenderer.rebootPosY = RebootHudRenderer.DEFAULT_Y;
                            // Reset changes only the in-memory ratios; nothing is written to disk
                            // until the save button is pressed.
                            updatePreviewFromRatio();
                        })
                        .method_46434(this.field_22789 / 2 - 110, this.field_22790 - 32, 105, 20)
                        .method_46431()
        );
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("저장 후 나가기"), btn -> {
                            // Pixels must be turned into ratios before saving, otherwise the last
                            // positions are not written.
                            applyRatioFromPreview();
                            ConfigManager.save();
                            method_25419();
                        })
                        .method_46434(this.field_22789 / 2 + 5, this.field_22790 - 32, 105, 20)
                        .method_46431()
        );
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        ctx.method_27534(field_22793,
                class_2561.method_43470("드래그로 HUD 위치를 설정하세요"), this.field_22789 / 2, 16, 0xFFCCCCCC);

        // 타이머 프리뷰 박스 (반투명 다크 + 왼쪽 엣지 + 상단 하이라이트)
        ctx.method_25294(previewX, previewY, previewX + PREVIEW_W, previewY + PREVIEW_H, 0xAA111111);
        ctx.method_25294(previewX, previewY, previewX + 3, previewY + PREVIEW_H, 0xFF80DEEA);
        ctx.method_25294(previewX, previewY, previewX + PREVIEW_W, previewY + 1, 0x44FFFFFF);
        ctx.method_27534(field_22793, class_2561.method_43470(PREVIEW_TEXT),
                previewX + PREVIEW_W / 2, previewY + 8, 0xFFFFFFFF);

        // 재부팅 프리뷰 박스 (반투명 다크 + 왼쪽 엣지 + 상단 하이라이트, 타이머와 시각적으로 구분되도록 회색 계열)
        ctx.method_25294(rebootX, rebootY, rebootX + REBOOT_W, rebootY + REBOOT_H, 0xAA111111);
        ctx.method_25294(rebootX, rebootY, rebootX + 3, rebootY + REBOOT_H, 0xFF555555);
        ctx.method_25294(rebootX, rebootY, rebootX + REBOOT_W, rebootY + 1, 0x44FFFFFF);
        ctx.method_27534(field_22793, class_2561.method_43470("재부팅 03:42"),
                rebootX + REBOOT_W / 2, rebootY + 8, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Only the left button starts a drag; other buttons go to the superclass.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // 재부팅 프리뷰 박스를 먼저 검사한다. 겹치는 영역에서는
            // 나중에(위에) 그려지는 쪽을 우선한다.
            if (isOver((int) mx, (int) my, rebootX, rebootY, REBOOT_W, REBOOT_H)) {
                dragTarget = 2;
                // Clicking at (110, 50) on a box at (100, 40) gives an offset of (10, 10).
                dragOffX = (int) mx - rebootX;
                dragOffY = (int) my - rebootY;
                return true;
            }
            if (isOver((int) mx, (int) my, previewX, previewY, PREVIEW_W, PREVIEW_H)) {
                dragTarget = 1;
                dragOffX = (int) mx - previewX;
                dragOffY = (int) my - previewY;
                return true;
            }
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && dragTarget != 0) {
            // Commits the ratios to HudRenderer on every release, even if the user never presses
            // save.
            applyRatioFromPreview();
            dragTarget = 0;
            return true;
        }
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (dragTarget == 1) {
            // Keeps the box wholly inside the window; in a window 400 wide, x ranges from 0 to
            // 310.
            previewX = clamp((int) mx - dragOffX, 0, this.field_22789 - PREVIEW_W);
            previewY = clamp((int) my - dragOffY, 0, this.field_22790 - PREVIEW_H);
            return true;
        }
        if (dragTarget == 2) {
            rebootX = clamp((int) mx - dragOffX, 0, this.field_22789 - REBOOT_W);
            rebootY = clamp((int) my - dragOffY, 0, this.field_22790 - REBOOT_H);
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public void method_25419() {
        // Does not save; ratios applied on release stay in memory only.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    private static boolean isOver(int mx, int my, int x, int y, int w, int h) {
        // Edges are inclusive, so the pixel at x + w still counts as a hit.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    // 현재 프리뷰 픽셀 위치를 HudRenderer의 정규화 비율로 변환.
    // 이동 가능한 범위가 없으면(창이 박스보다 작거나 같으면) 0.5로 둔다.
    private void applyRatioFromPreview() {
        int maxX = this.field_22789 - PREVIEW_W;
        int maxY = this.field_22790 - PREVIEW_H;
        // In a window 400 wide, previewX 155 gives 155 / 310 = 0.5.
        HudRenderer.posX = maxX > 0 ? clamp01((double) previewX / maxX) : 0.5;
        HudRenderer.posY = maxY > 0 ? clamp01((double) previewY / maxY) : 0.5;

        int rMaxX = this.field_22789 - REBOOT_W;
        int rMaxY = this.field_22790 - REBOOT_H;
        HudRenderer.rebootPosX = rMaxX > 0 ? clamp01((double) rebootX / rMaxX) : 0.5;
        HudRenderer.rebootPosY = rMaxY > 0 ? clamp01((double) rebootY / rMaxY) : 0.5;
    }

    private void updatePreviewFromRatio() {
        // An unset (negative) ratio falls back to 1.0, the same bottom-right default that
        // HudRenderer.render applies.
        double px = HudRenderer.posX < 0 ? 1.0 : HudRenderer.posX;
        double py = HudRenderer.posY < 0 ? 1.0 : HudRenderer.posY;
        // A ratio of 1.0 in a window 400 wide gives 310; if the window is narrower than the box,
        // the upper bound is negative and clamp returns 0.
        previewX = clamp((int) Math.round(px * (this.field_22789 - PREVIEW_W)), 0, this.field_22789 - PREVIEW_W);
        previewY = clamp((int) Math.round(py * (this.field_22790 - PREVIEW_H)), 0, this.field_22790 - PREVIEW_H);

        // 재부팅 HUD도 동일 패턴. 기본값은 상단 중앙(x=0.5, y=0.0).
        double rx = HudRenderer.rebootPosX < 0 ? RebootHudRenderer.DEFAULT_X : HudRenderer.rebootPosX;
        double ry = HudRenderer.rebootPosY < 0 ? RebootHudRenderer.DEFAULT_Y : HudRenderer.rebootPosY;
        rebootX = clamp((int) Math.round(rx * (this.field_22789 - REBOOT_W)), 0, this.field_22789 - REBOOT_W);
        rebootY = clamp((int) Math.round(ry * (this.field_22790 - REBOOT_H)), 0, this.field_22790 - REBOOT_H);
    }

    private static int clamp(int v, int lo, int hi) {
        // When hi is below lo, the result is lo, which pins the box to the left or top edge.
        return Math.max(lo, Math.min(hi, v));
    }

    private static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }
}
