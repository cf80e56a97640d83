// Stand-in for Minecraft's Slot (class_1735): a container slot holding a stack.
package net.minecraft;

public class class_1735 {
    private final class_1799 stack;

    public class_1735(class_1799 stack) { this.stack = stack; }

    public class_1799 method_7677() { return stack; }
}
