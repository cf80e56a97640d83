// Stand-in for Minecraft's ClickableWidget (class_339): a visible, active box with a message, drawn as a
// sprite with its message, that takes left clicks and drags inside it.
package net.minecraft;

public abstract class class_339 {
    protected final int x;
    protected int y;
    protected final int width;
    protected final int height;
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_46419(int y) { this.y = y; }

    public void method_25355(class_2561 message) { this.message = message; }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        ctx.method_52706(class_1921::method_62277, sprite(), x, y, width, height);
        ctx.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    protected class_2960 sprite() {
        return class_2960.method_60655("minecraft", field_22763 ? "widget/button" : "widget/button_disabled");
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No click sound is played before the click handler, unlike the game, which plays one.
        if (!field_22763 || !field_22764 || button != 0) return false;
        if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        method_25357(mouseX, mouseY);
        return true;
    }

    public void method_25357(double mouseX, double mouseY) {}

    /**
     * The button is ignored and true is always returned, unlike the game, which drags only with a
     * valid click button.
     */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        onDrag(mouseX);
        return true;
    }

    protected void onDrag(double mouseX) {}

    public boolean method_25406(double mouseX, double mouseY, int button) { return true; }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean method_25400(char chr, int modifiers) { return false; }
}
