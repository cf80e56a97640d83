// Stand-in for Minecraft's KeyBinding (class_304): counts the presses of its key until they are taken.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** The bindings registered with the client (KeyBindingHelper adds them). */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final String id;
    private final int code;
    private int timesPressed;

    /**
     * Type and category are dropped; the game keeps both.
     */
    public class_304(String id, class_3675.class_307 type, int code, String category) {
        this.id = id;
        this.code = code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public static void onKeyPressed(int code) {
        for (class_304 binding : REGISTERED) if (binding.code == code) binding.timesPressed++;
    }

    @Override
    public String toString() { return id + "=" + class_3675.name(code); }
}
