// Stand-in for Minecraft's InputUtil (class_3675): which keys are held down, and key names (GLFW codes).
package net.minecraft;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3675 {
    public static final Set<Integer> HELD = new HashSet<>();
    private static final Map<String, Integer> SPECIAL = Map.of("SPACE", 32, "ESCAPE", 256, "ENTER", 257,
            "TAB", 258, "BACKSPACE", 259, "RIGHT", 262, "LEFT", 263, "DOWN", 264, "UP", 265);

    /**
     * The window handle is ignored and the answer comes from HELD, unlike the game, which asks
     * GLFW for the key state.
     */
    public static boolean method_15987(long window, int code) { return HELD.contains(code); }

    public static class_306 method_15985(int code, int scanCode) { return new class_306(code); }

    /** A GLFW key code from its name (P, F7, ESCAPE...) or its number. */
    public static int code(String name) {
        String n = name.toUpperCase();
        if (n.matches("\\d{2,}")) return Integer.parseInt(n);
        if (n.length() == 1) return n.charAt(0);
        if (n.matches("F\\d+")) return 289 + Integer.parseInt(n.substring(1));
        Integer code = SPECIAL.get(n);
        if (code == null) throw new IllegalArgumentException("unknown key: " + name);
        return code;
    }

    public static String name(int code) {
        if (code >= 290 && code <= 314) return "F" + (code - 289);
        if (code > 32 && code < 127) return String.valueOf((char) code);
        for (var e : SPECIAL.entrySet()) if (e.getValue() == code) return e.getKey();
        return "KEY " + code;
    }

    public enum class_307 { field_1668 }

    public static final class class_306 {
        private final int code;

        class_306(int code) { this.code = code; }

        public class_2561 method_27445() { return class_2561.method_43470(name(code)); }
    }
}
