// Stand-in for Minecraft's MinecraftClient (class_310): the one client with its run folder, player, world,
// HUD, open screen, window and resources. The run folder is run/ unless -Dminecraft.runDir names another,
// the player's name is Player unless -Dminecraft.username names another.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.File;

public class class_310 {
    private static class_310 instance;

    public final File field_1697;
    public final class_746 field_1724;
    public final class_638 field_1687 = new class_638();
    public final class_329 field_1705 = new class_329();
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    private final class_1041 window = new class_1041();
    private final class_3300 resourceManager = new class_3300();

    private class_310() {
        field_1697 = new File(System.getProperty("minecraft.runDir", "run"));
        field_1697.mkdirs();
        String name = System.getProperty("minecraft.username", "Player");
        field_1724 = new class_746(new GameProfile(name));
    }

    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public class_1041 method_22683() { return window; }

    public class_3300 method_1478() { return resourceManager; }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        System.out.println("screen " + (screen == null ? "closed" : screen.field_22785.getString()));
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }
}
