// Stand-in for Minecraft's launcher (net.minecraft.client.main.Main): creates the client, loads the mods as
// Fabric Loader does, joins a world (client commands are registered then) and reads one input a line from
// standard input, printing what the game would show. The inputs are listed in the README.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_465;

public class Main {
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();
    private static double mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            try {
                handle(line.strip());
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        System.exit(0);
    }

    public static void start() throws ReflectiveOperationException {
        class_310 client = class_310.method_1551();
        FabricLoaderImpl.load();
        // Registry access is passed as null, unlike Fabric API, which hands the callback the
        // game's registry access.
        ClientCommandRegistrationCallback.EVENT.invoker().register(COMMANDS, null);
        System.out.println("started in " + client.field_1697.getAbsoluteFile().getName() + "/ as "
                + client.field_1724.method_7334().getName() + "; key bindings " + class_304.REGISTERED
                + "; commands " + COMMANDS.names());
    }

    public static void handle(String line) throws InterruptedException {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        String[] nums = arg.split(" ");
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        switch (parts[0]) {
            case "" -> { }
            case "chat", "actionbar" -> {
                class_2561 text = class_2561.method_43470(arg);
                boolean overlay = parts[0].equals("actionbar");
                if (overlay) client.field_1705.setOverlayMessage(text);
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(text, overlay);
            }
            case "tick" -> {
                // Each count fires only the end-of-tick event, with no game logic run before it,
                // unlike the game, which runs a full client tick first; an empty argument means
                // one tick.
                for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) {
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                }
            }
            case "wait" -> Thread.sleep((long) (Double.parseDouble(arg) * 1000));
            case "press" -> {
                int key = class_3675.code(arg);
                class_3675.HELD.add(key);
                if (screen == null) class_304.onKeyPressed(key);
                else screen.method_25404(key, 0, 0);
            }
            case "release" -> class_3675.HELD.remove(class_3675.code(arg));
            case "render" -> {
                class_332 context = new class_332();
                client.field_1705.render(context);
                // The tick counter is a lambda that always gives 1 whatever ignoreFreeze is,
                // unlike the game, which gives the current partial tick.
                HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 1f);
                if (client.field_1755 != null) client.field_1755.method_25394(context, (int) mouseX, (int) mouseY, 1f);
            }
            case "click", "drag", "up", "scroll" -> {
                double x = Double.parseDouble(nums[0]), y = Double.parseDouble(nums[1]);
                if (screen == null) throw new IllegalStateException("no screen is open");
                switch (parts[0]) {
                    case "click" -> screen.method_25402(x, y, 0);
                    case "drag" -> screen.method_25403(x, y, 0, x - mouseX, y - mouseY);
                    case "up" -> screen.method_25406(x, y, 0);
                    default -> screen.method_25401(x, y, 0, Double.parseDouble(nums[2]));
                }
                mouseX = x;
                mouseY = y;
            }
            case "type" -> {
                if (screen != null) for (char c : arg.toCharArray()) screen.method_25400(c, 0);
            }
            case "command" -> COMMANDS.execute(arg, message -> client.field_1724.method_7353(message, false));
            case "attack", "use" -> {
                class_1297 entity = new class_1297(new class_2338(
                        Integer.parseInt(nums[0]), Integer.parseInt(nums[1]), Integer.parseInt(nums[2])));
                if (parts[0].equals("attack")) {
                    AttackEntityCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, class_1268.field_5808, entity, null);
                } else {
                    UseEntityCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, class_1268.field_5808, entity, null);
                }
            }
            case "bossbar" -> client.field_1705.method_1740().add(arg);
            case "tab" -> client.field_1705.method_1750().setFooter(class_2561.method_43470(arg));
            case "ride" -> client.field_1724.vehicle = new class_1309(client.field_1724.method_24515(),
                    Float.parseFloat(nums[0]), Float.parseFloat(nums[1]));
            case "dismount" -> client.field_1724.vehicle = null;
            case "container" -> {
                List<class_1799> stacks = new ArrayList<>();
                for (String item : arg.split(";")) {
                    String[] lines = item.strip().split("\\|");
                    stacks.add(new class_1799(lines[0].strip(), Arrays.asList(lines).subList(1, lines.length)));
                }
                // Every container opened here gets the same fixed title, whatever its items are.
                client.method_1507(new class_465(class_2561.method_43470("상자"), stacks));
            }
            case "clickslot" -> {
                int slot = Integer.parseInt(arg);
                ((class_465) screen).onMouseClick(((class_465) screen).slot(slot), slot, 0, class_1713.field_7790);
            }
            default -> throw new IllegalArgumentException("unknown input: " + parts[0]);
        }
    }
}
