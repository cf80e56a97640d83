/*
 * Injects at the head of two HUD render methods of class_329. Armor rendering is skipped whenever
 * ArmorHudState reports it hidden and otherwise runs unchanged. The vanilla mount health bar is
 * always cancelled, and when the player rides a living entity with positive max health, a single
 * row of ten icons is drawn in its place, scaled to the health fraction.
 */
package com.melvavex.mixin;

import com.melvavex.hud.ArmorHudState;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * HUD 요소 렌더러 mixin 통합.
 *
 * 1) ArmorHudState — 갑옷 HUD 토글화
 * 2) 탈것 체력 바 → 10칸 아이콘
 *    - class_332.method_52706: (RenderType 함수, 텍스처, x, y, w, h)
 */
@Mixin(class_329.class)
public class InGameHudMixin {

    @Shadow private static class_2960 field_45301;
    @Shadow private static class_2960 field_45302;
    @Shadow private static class_2960 field_45303;

    @Inject(
        method = "renderArmor",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void onRenderArmor(class_332 context, class_1657 player, int top, int left, int lines, int x, CallbackInfo ci) {
        if (ArmorHudState.isHidden()) {
            ci.cancel();
        }
    }

    /**
     * 탈것 체력 바를 10칸 아이콘으로 대체.
     * field_45301은 칸 배경, field_45302는 가득 찬 칸, field_45303은 반 칸 텍스처.
     */
    @Inject(
        method = "renderMountHealth",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onCompactMountHealth(class_332 context, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // With no player there is nothing to draw, and cancelling also suppresses the vanilla bar.
        if (client.field_1724 == null) { ci.cancel(); return; }

        class_1297 vehicle = client.field_1724.method_5854();
        if (!(vehicle instanceof class_1309 mount)) { ci.cancel(); return; }

        float hp = mount.method_6032();
        float maxHp = mount.method_6063();
        if (maxHp <= 0) { ci.cancel(); return; }

        // This is the health fraction scaled to ten slots and capped at 10. For example, hp 15 of
        // maxHp 20 gives 7.5.
        float filledSlots = Math.min(10f, (hp / maxHp) * 10f);

        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();
        // The row ends 91 px right of the screen centre, spans 80 px in 8 px steps and sits 39 px
        // above the bottom edge. Because each icon is 9 px wide, neighbours overlap by one pixel.
        int rightX = sw / 2 + 91;
        int leftX = rightX - 80;
        int y = sh - 39;

        for (int i = 0; i < 10; ++i) {
            int hx = leftX + i * 8;
            // With 7.5 filled slots, i=6 gives 1.5 and draws a full icon, i=7 gives 0.5 and draws
            // a half icon, and i=8 gives -0.5 and draws only the background.
            float slotFill = filledSlots - i;
            context.method_52706(class_1921::method_62277, field_45301, hx, y, 9, 9);
            if (slotFill >= 1f) {
                context.method_52706(class_1921::method_62277, field_45302, hx, y, 9, 9);
            } else if (slotFill >= 0.5f) {
                context.method_52706(class_1921::method_62277, field_45303, hx, y, 9, 9);
            }
        }
        // Cancelling stops the vanilla method from drawing its own bar over this one.
        ci.cancel();
    }
}
