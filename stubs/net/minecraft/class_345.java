// Stand-in for Minecraft's ClientBossBar (class_345): a boss bar's title.
package net.minecraft;

public class class_345 {
    private final class_2561 name;

    public class_345(class_2561 name) { this.name = name; }

    public class_2561 method_5414() { return name; }
}
