// Stand-in for Minecraft's HandledScreen (class_465): a container screen of item slots. A slot click goes
// through onMouseClick, where the mixins that target it run first; the stand-in has no server to send it to.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public class class_465 extends class_437 {
    private final List<class_1735> slots = new ArrayList<>();

    public class_465(class_2561 title, List<class_1799> stacks) {
        super(title);
        for (class_1799 stack : stacks) slots.add(new class_1735(stack));
    }

    public class_1735 slot(int index) { return slots.get(index); }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        for (int i = 0; i < slots.size(); i++) {
            ctx.method_27535(field_22793, slots.get(i).method_7677().method_7964(),
                    8 + (i % 9) * 18, 18 + (i / 9) * 18, 0xFF404040);
        }
    }

    public void onMouseClick(class_1735 slot, int slotId, int button, class_1713 actionType) {
        FabricLoaderImpl.inject(class_465.class, "onMouseClick", this, slot, slotId, button, actionType);
    }
}
