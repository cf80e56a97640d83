// Stand-in for Minecraft's ItemStack (class_1799): an item's name and its tooltip lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1799 {
    private final class_2561 name;
    private final List<class_2561> tooltip = new ArrayList<>();

    public class_1799(String name, List<String> lore) {
        this.name = class_2561.method_43470(name);
        tooltip.add(this.name);
        for (String line : lore) tooltip.add(class_2561.method_43470(line));
    }

    public boolean method_7960() { return name.getString().isEmpty(); }

    public class_2561 method_7964() { return name; }

    /**
     * Ignores its arguments and hands back the one stored list: the name, then the lore lines.
     */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        return tooltip;
    }
}
