// Stand-in for Minecraft's ResourceManager (class_3300): finds assets/<namespace>/<path> on the class path.
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public class class_3300 {
    /**
     * The game's gives a Resource, not a URL.
     */
    public Optional<URL> method_14486(class_2960 id) {
        return Optional.ofNullable(class_3300.class.getClassLoader()
                .getResource("assets/" + id.namespace + "/" + id.path));
    }
}
