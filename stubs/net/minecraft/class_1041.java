// Stand-in for Minecraft's Window (class_1041): a fixed 640x360 scaled window (1920x1080 at GUI scale 3).
package net.minecraft;

public class class_1041 {
    public int method_4486() { return 640; }

    public int method_4502() { return 360; }

    /**
     * The game returns the GLFW window handle.
     */
    public long method_4490() { return 1L; }
}
