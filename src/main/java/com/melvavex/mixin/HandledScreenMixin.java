package com.melvavex.mixin;

import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.ValueableMiningTimer;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 컨테이너 화면 슬롯 클릭 mixin.
 *
 * 클릭한 아이템을 넘긴다.
 * 1) ValueableMiningTimer — 가치 채굴 레시피(툴팁 제작 시간) 대기 등록
 * 2) SaleTimer — 판매할 동물(쇠약한/건강한) 선택 기록
 */
@Mixin(class_465.class)
public class HandledScreenMixin {

    @Inject(
        method = "onMouseClick",
        at = @At("HEAD")
    )
    private void onSlotClick(class_1735 slot, int slotId, int button, class_1713 actionType, CallbackInfo ci) {
        if (slot == null) return;
        class_1799 stack = slot.method_7677();
        ValueableMiningTimer.recordItemClick(stack);
        SaleTimer.recordSaleItemClick(stack.method_7964().getString());
    }
}
