// Stand-in for Minecraft's MutableText (class_5250): a literal with its formatting and appended parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_124 formatting;

    class_5250(String literal) { this.literal = literal; }

    public class_5250 method_27692(class_124 formatting) {
        // Each call replaces the one stored formatting, unlike Minecraft, where formatted merges
        // formattings into the style.
        this.formatting = formatting;
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal);
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }
}
