// Stand-in for Minecraft's Item (class_1792): only its TooltipContext (class_9635).
package net.minecraft;

public class class_1792 {
    public static class class_9635 {
        public static class_9635 method_59528(class_638 world) { return new class_9635(); }
    }
}
