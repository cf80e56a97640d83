// Stand-in for Minecraft's TextFieldWidget (class_342): keeps typed text up to its maximum length
// (Backspace erases) and tells its listener of every change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    public void method_1863(Consumer<String> listener) { this.listener = listener; }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters always go to the end of the text, with no cursor, selection or focus check,
        // unlike the game's field, which inserts at the cursor.
        if (text.length() >= maxLength) return false;
        method_1852(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 259 || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        ctx.method_52706(class_1921::method_62277, class_2960.method_60655("minecraft", "widget/text_field"),
                x, y, width, height);
        ctx.method_27535(class_310.method_1551().field_1772, class_2561.method_43470(text), x + 4, y + (height - 8) / 2,
                0xFFE0E0E0);
    }
}
