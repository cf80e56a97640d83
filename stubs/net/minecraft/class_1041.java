// Stand-in for Minecraft's Window (class_1041): a fixed 480x270 scaled window.
package net.minecraft;

public class class_1041 {
    public int method_4486() { return 480; }

    public int method_4502() { return 270; }

    public long method_4490() { return 1L; }
}
