// Stand-in for Fabric Loader (and the Mixin it runs): reads fabric.mod.json from the class path, calls each
// client entrypoint, and runs the @Inject(at = @At("HEAD")) handlers of the mixin configs it lists when a
// stand-in target method starts, with @Shadow fields given the target's values.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class FabricLoaderImpl {
    private static final List<Class<?>> MIXINS = new ArrayList<>();

    public static void load() throws ReflectiveOperationException {
        JsonObject mod = read("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = read(config.getAsString());
            String pkg = mixins.get("package").getAsString();
            for (String side : List.of("mixins", "client")) {
                if (!mixins.has(side)) continue;
                for (JsonElement name : mixins.getAsJsonArray(side)) MIXINS.add(Class.forName(pkg + "." + name.getAsString()));
            }
        }
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                    .onInitializeClient();
        }
    }

    /** Runs the HEAD handlers for target.method; true when one of them cancelled it. */
    public static boolean inject(Class<?> target, String method, Object self, Object... args) {
        // Handlers are matched by method name only, with no check of the mixin's @Mixin target
        // class, unlike Mixin, which applies a handler only to the class it targets.
        for (Class<?> mixin : MIXINS) {
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null || !Arrays.asList(inject.method()).contains(method)
                        || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("HEAD"))) continue;
                CallbackInfo ci = new CallbackInfo(method, inject.cancellable());
                Object[] withCi = Arrays.copyOf(args, args.length + 1);
                withCi[args.length] = ci;
                try {
                    // Each call makes a fresh mixin object holding copies of the shadowed fields,
                    // so a handler's writes to them never reach the target, unlike Mixin, where
                    // they are the target's own fields.
                    Object instance = Modifier.isStatic(handler.getModifiers()) ? null
                            : mixin.getDeclaredConstructor().newInstance();
                    copyShadows(mixin, instance, target, self);
                    handler.setAccessible(true);
                    handler.invoke(instance, withCi);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                if (ci.isCancelled()) return true;
            }
        }
        return false;
    }

    private static void copyShadows(Class<?> mixin, Object instance, Class<?> target, Object self)
            throws ReflectiveOperationException {
        for (Field shadow : mixin.getDeclaredFields()) {
            if (!shadow.isAnnotationPresent(Shadow.class)) continue;
            Field source = target.getDeclaredField(shadow.getName());
            source.setAccessible(true);
            shadow.setAccessible(true);
            shadow.set(Modifier.isStatic(shadow.getModifiers()) ? null : instance,
                    source.get(Modifier.isStatic(source.getModifiers()) ? null : self));
        }
    }

    private static JsonObject read(String resource) {
        var in = FabricLoaderImpl.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException(resource + " not found on the class path");
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
