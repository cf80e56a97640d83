// Stand-in for Minecraft's InGameHud (class_329): the tab list, boss bars and action-bar text it keeps, and
// the vanilla armour bar and mount health, each run through the mixins that target it first.
// The stand-in's player wears full armour.
package net.minecraft;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public class class_329 {
    private static final class_2960 field_45301 = class_2960.method_60655("minecraft", "hud/heart/vehicle_container");
    private static final class_2960 field_45302 = class_2960.method_60655("minecraft", "hud/heart/vehicle_full");
    private static final class_2960 field_45303 = class_2960.method_60655("minecraft", "hud/heart/vehicle_half");
    private static final class_2960 ARMOR_FULL = class_2960.method_60655("minecraft", "hud/armor_full");

    private final class_355 playerListHud = new class_355();
    private final class_337 bossBarHud = new class_337();
    private class_2561 overlayMessage;

    public class_355 method_1750() { return playerListHud; }

    public class_337 method_1740() { return bossBarHud; }

    public void setOverlayMessage(class_2561 message) { overlayMessage = message; }

    /** The vanilla HUD parts the mod touches, in the game's order. */
    public void render(class_332 context) {
        // Draws only the armour bar, mount health and action-bar text, unlike the game's HUD,
        // which draws far more.
        class_310 client = class_310.method_1551();
        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();
        renderArmor(context, client.field_1724, sh - 39, sh - 49, 1, sw / 2 - 91);
        renderMountHealth(context);
        if (overlayMessage != null) {
            context.method_27534(client.field_1772, overlayMessage, sw / 2, sh - 68, 0xFFFFFFFF);
        }
    }

    public static void renderArmor(class_332 context, class_1657 player, int top, int left, int lines, int x) {
        if (FabricLoaderImpl.inject(class_329.class, "renderArmor", null, context, player, top, left, lines, x)) return;
        // Always draws ten full icons with left as their row, whatever the player wears, unlike
        // the game, which draws icons from the armour value and none when it is zero.
        for (int i = 0; i < 10; i++) context.method_52706(class_1921::method_62277, ARMOR_FULL, x + i * 8, left, 9, 9);
    }

    public void renderMountHealth(class_332 context) {
        if (FabricLoaderImpl.inject(class_329.class, "renderMountHealth", this, context)) return;
        class_310 client = class_310.method_1551();
        if (!(client.field_1724.method_5854() instanceof class_1309 mount)) return;
        int hearts = (int) Math.ceil(mount.method_6063() / 2);
        int right = client.method_22683().method_4486() / 2 + 91;
        int y = client.method_22683().method_4502() - 39;
        for (int i = 0; i < hearts; i++) {
            int hx = right - (i % 10) * 8 - 9;
            int hy = y - (i / 10) * 10;
            context.method_52706(class_1921::method_62277, field_45301, hx, hy, 9, 9);
            float fill = mount.method_6032() - i * 2;
            if (fill >= 2) context.method_52706(class_1921::method_62277, field_45302, hx, hy, 9, 9);
            else if (fill >= 1) context.method_52706(class_1921::method_62277, field_45303, hx, hy, 9, 9);
        }
    }
}
