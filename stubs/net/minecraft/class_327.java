// Stand-in for Minecraft's TextRenderer (class_327): a 9-pixel font, 6 pixels a Latin glyph and 9 a wide one.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }

    public int method_1727(String text) {
        return text.codePoints().map(c -> c < 0x1100 ? 6 : 9).sum();
    }
}
