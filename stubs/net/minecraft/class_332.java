// Stand-in for Minecraft's DrawContext (class_332): prints each draw call instead of drawing it.
package net.minecraft;

import java.util.function.Function;

public class class_332 {
    private final class_4587 matrices = new class_4587();

    public class_4587 method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("draw fill %s size %dx%d color %08X%n", matrices.place(x1, y1), x2 - x1, y2 - y1, color);
    }

    /**
     * The layer, u, v and texture size are ignored; only the texture name, transformed place and
     * size are printed.
     */
    public void method_25290(Function<class_2960, class_1921> layer, class_2960 texture, int x, int y,
            float u, float v, int width, int height, int textureWidth, int textureHeight) {
        System.out.printf("draw texture %s %s size %dx%d%n", texture, matrices.place(x, y), width, height);
    }

    public void method_52706(Function<class_2960, class_1921> layer, class_2960 sprite, int x, int y, int width, int height) {
        System.out.printf("draw sprite %s %s size %dx%d%n", sprite, matrices.place(x, y), width, height);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        System.out.printf("draw text \"%s\" %s color %08X%n", text.getString(), matrices.place(x, y), color);
        return x + font.method_27525(text);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.method_27525(text) / 2, y, color, true);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    // Scissor areas only clip pixels; the stand-in draws none.
    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}
}
