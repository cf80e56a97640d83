// Stand-in for Minecraft's Entity (class_1297): a block position, a vehicle, a name and sounds it plays.
package net.minecraft;

public class class_1297 {
    private final class_2338 blockPos;
    public class_1297 vehicle;

    public class_1297(class_2338 blockPos) { this.blockPos = blockPos; }

    public class_2338 method_24515() { return blockPos; }

    public class_1297 method_5854() { return vehicle; }

    public class_2561 method_5477() { return class_2561.method_43470("entity"); }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        System.out.printf("sound %s volume %.2f pitch %.2f%n", sound, volume, pitch);
    }
}
