// Stand-in for Minecraft's MatrixStack (class_4587): a stack of 2D translate-and-scale transforms.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    // {translateX, translateY, scaleX, scaleY}
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new float[] {0, 0, 1, 1}); }

    public void method_22903() { stack.push(stack.peek().clone()); }

    public void method_22909() { stack.pop(); }

    public void method_46416(float x, float y, float z) {
        float[] m = stack.peek();
        m[0] += x * m[2];
        m[1] += y * m[3];
    }

    public void method_22905(float x, float y, float z) {
        float[] m = stack.peek();
        m[2] *= x;
        m[3] *= y;
    }

    /** Where (x, y) lands after the current transform, with the scale when it is not 1. */
    String place(int x, int y) {
        float[] m = stack.peek();
        String at = String.format("at %.1f,%.1f", m[0] + x * m[2], m[1] + y * m[3]);
        return m[2] == 1f ? at : at + String.format(" scale %.2f", m[2]);
    }
}
