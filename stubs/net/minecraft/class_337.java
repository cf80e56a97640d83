// Stand-in for Minecraft's BossBarHud (class_337): the boss bars shown, by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    private final Map<UUID, class_345> bossBars = new LinkedHashMap<>();

    public void add(String title) { bossBars.put(UUID.randomUUID(), new class_345(class_2561.method_43470(title))); }
}
