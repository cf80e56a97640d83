/*
 * Sets up the client mod at startup. It loads config and item data, registers four key bindings,
 * and connects tick, chat, HUD, entity-interaction and command events to the timer classes. Each
 * client tick advances the timers, polls the dungeon and sale-fold keys, handles bound key presses
 * and saves config every 20 ticks. Timer expiry comes back through a completion callback that
 * notifies SaleTimer for sale timers and plays the configured sound. Config is also saved when the
 * fold key toggles, on /armourhide, and synchronously on JVM shutdown.
 */
package com.melvavex;

import com.melvavex.chat.ChatParser;
import com.melvavex.config.ConfigManager;
import com.melvavex.config.ConfigScreen;
import com.melvavex.config.TimerSoundConfig;
import com.melvavex.hud.ArmorHudState;
import com.melvavex.hud.HudRenderer;
import com.melvavex.item.ItemDatabase;
import com.melvavex.timer.DungeonTimer;
import com.melvavex.timer.FarmTimer;
import com.melvavex.timer.FlowerTimer;
import com.melvavex.timer.MegaphoneTimer;
import com.melvavex.timer.OceanTimer;
import com.melvavex.timer.PerfumeTimer;
import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.TimerManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public class MelvaVex implements ClientModInitializer {

    public static final String MOD_ID = "melvavex";

    /**
     * Assigned in onInitializeClient before the tick listener is registered, so the tick handler
     * can dereference them without a null check.
     */
    private static class_304 keySettings;
    private static class_304 keyFarmTimer;
    private static class_304 keyFlowerTimer;
    private static class_304 keyClearAll;

    /**
     * Counts ticks that had a player since the last autosave and resets at 20, so a save happens
     * once per 20 such ticks.
     */
    private static int tickCount = 0;

    @Override
    public void onInitializeClient() {
        class_310 mc = class_310.method_1551();

        ConfigManager.init(mc.field_1697);
        // Load runs after init and before the membership grade is read on the next lines, so
        // ChatParser receives the saved grade rather than the field's initial value.
        ConfigManager.load();
        ItemDatabase.load();
        ChatParser.setMembershipGrade(ConfigManager.membershipGrade);

        keySettings    = registerKey("settings",     GLFW.GLFW_KEY_F12);
        keyFarmTimer   = registerKey("farm_timer",   GLFW.GLFW_KEY_F7);
        keyFlowerTimer = registerKey("flower_timer", GLFW.GLFW_KEY_F8);
        keyClearAll    = registerKey("clear_all",    GLFW.GLFW_KEY_F9);

        // SaleTimer is told about an expired sale timer before the sound step. The sound is
        // skipped when its resolved type is muted or when field_1724 is null.
        TimerManager.setCompletionCallback((timerKey, isSale) -> {
            // 판매 타이머 만료를 SaleTimer에 알림
            if (isSale) {
                SaleTimer.onTimerExpired(timerKey);
            }
            int type = TimerSoundConfig.resolveId(timerKey, isSale);
            if (!TimerSoundConfig.isMuted(type) && mc.field_1724 != null) {
                mc.field_1724.method_5783(
                    TimerSoundConfig.getSoundEvent(type),
                    TimerSoundConfig.getEffectiveVolume(type), 1f);
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With field_1724 null the whole handler returns early, so timers do not advance, keys
            // are not polled and autosave does not count.
            if (client.field_1724 == null) return;

            TimerManager.tick();
            OceanTimer.tick(client);
            MegaphoneTimer.tick(ConfigManager.membershipGrade);

            // 던전 타이머 단축키
            if (DungeonTimer.keyCode != 0) {
                boolean down = class_3675.method_15987(
                    client.method_22683().method_4490(), DungeonTimer.keyCode);
                DungeonTimer.tick(down);
            }
            // 판매 HUD 접기/펼치기 (눌리는 순간에만 토글)
            if (client.field_1755 == null && SaleTimer.foldKeyCode != 0
                    && client.method_22683() != null) {
                boolean down = class_3675.method_15987(
                    client.method_22683().method_4490(), SaleTimer.foldKeyCode);
                if (down && !saleFoldKeyHeld) {
                    SaleTimer.toggleHudFold();
                    // The perfume HUD copies the sale HUD's fold state, so both fold together.
                    PerfumeTimer.hudFolded = SaleTimer.hudFolded;
                    ConfigManager.save();
                }
                saleFoldKeyHeld = down;
            } else {
                saleFoldKeyHeld = false;
            }

            if (keySettings.method_1436()) {
                client.method_1507(new ConfigScreen(null));
            }
            if (keyFarmTimer.method_1436()) {
                FarmTimer.start();
            }
            if (keyFlowerTimer.method_1436()) {
                FlowerTimer.start();
            }
            if (keyClearAll.method_1436()) {
                TimerManager.clearAll();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                        class_2561.method_43470("[MelvaVex] 타이머 초기화").method_27692(class_124.field_1080), true);
                }
            }

            // 20틱마다 자동 저장
            if (++tickCount >= 20) { tickCount = 0; ConfigManager.save(); }
        });

        // The full message string goes to ChatParser, which drops overlay messages itself.
        ClientReceiveMessageEvents.GAME.register((message, isOverlay) -> {
            String raw = message.getString();
            ChatParser.onMessage(raw, isOverlay);
        });

        HudRenderCallback.EVENT.register((ctx, tickCounter) ->
            HudRenderer.render(ctx, tickCounter.method_60637(false)));

        // 엔티티를 공격하거나 상호작용하면 그 위치로 가까운 판매 슬롯 갱신
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (entity != null) SaleTimer.updateNearSlot(entity.method_24515());
            return class_1269.field_5811; // 공격을 막지 않음
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (entity != null) SaleTimer.updateNearSlot(entity.method_24515());
            return class_1269.field_5811;
        });

        // /armourhide: 갑옷 HUD 표시 토글
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("armourhide")
                .executes(ctx -> {
                    // toggle returns the new hidden state, which picks the feedback text.
                    boolean hidden = ArmorHudState.toggle();
                    ctx.getSource().sendFeedback(class_2561.method_43470(
                        hidden ? "§c갑옷 HUD 숨김" : "§a갑옷 HUD 표시"));
                    ConfigManager.save();
                    return 1;
                })));

        // Runs saveSync on its own thread at JVM exit, so state changed since the last 20-tick
        // autosave is still written.
        Runtime.getRuntime().addShutdownHook(
            new Thread(ConfigManager::saveSync, "MelvaVex-Shutdown"));
    }

    /**
     * Builds the translation key from the id, e.g. "settings" gives "key.melvavex.settings", and
     * places every binding in the "MelvaVex" category.
     */
    private static class_304 registerKey(String id, int defaultKey) {
        return KeyBindingHelper.registerKeyBinding(new class_304(
            "key.melvavex." + id,
            class_3675.class_307.field_1668,
            defaultKey,
            "MelvaVex"
        ));
    }

    // ─── 판매 HUD 접기 키 ──────────────────
    /** 접기 키를 바꾸고 눌림 상태를 초기화 */
    public static void setSaleFoldKey(int keyCode) { SaleTimer.foldKeyCode = keyCode; saleFoldKeyHeld = false; }

    /**
     * Holds the fold key's down state from the previous tick for the rising-edge check.
     * setSaleFoldKey clears it so the new key starts as not held.
     */
    private static boolean saleFoldKeyHeld = false;
}
