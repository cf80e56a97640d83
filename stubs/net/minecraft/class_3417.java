// Stand-in for Minecraft's SoundEvents (class_3417): the two sounds the mod plays.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14709 =
            new class_3414(class_2960.method_60655("minecraft", "entity.player.levelup"));
    public static final class_3414 field_15195 =
            new class_3414(class_2960.method_60655("minecraft", "ui.toast.challenge_complete"));
}
