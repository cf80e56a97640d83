// Stand-in for Fabric API's ClientReceiveMessageEvents: GAME, fired for each game (system) message,
// overlay true for the action bar.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) -> {
        for (Game listener : listeners) listener.onReceiveGameMessage(message, overlay);
    });

    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
