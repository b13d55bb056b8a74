/*
 * Keeps at most one color wheel map display per player, keyed by UUID, in a lazily created
 * singleton. show dismisses any previous display before creating the new one. dismiss removes the
 * entry and destroys the display, and the display's own timer also calls it.
 */
package eu.jaltano.componentinfo.display;

import eu.jaltano.componentinfo.ComponentInfoTargetData;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

public class ComponentInfoDisplayManager {

    private static ComponentInfoDisplayManager instance;

    private final HashMap<UUID, ComponentInfoMapDisplay> activeDisplays;

    private ComponentInfoDisplayManager() {
        activeDisplays = new HashMap<>();
    }

    public static ComponentInfoDisplayManager getInstance() {
        if (instance == null) {
            instance = new ComponentInfoDisplayManager();
        }
        return instance;
    }

    public void show(final Player player, final ComponentInfoTargetData data) {
        if (data.laserColor() == null) {
            return;
        }

        // Dismissing first tears down the old task and map; if creation then returns null, the
        // player is left with no display.
        dismiss(player.getUniqueId());

        final ComponentInfoMapDisplay display = ComponentInfoMapDisplay.create(player, data);
        if (display != null) {
            activeDisplays.put(player.getUniqueId(), display);
        }
    }

    public void dismiss(final UUID playerUUID) {
        // remove returns null for an unknown UUID, so dismissing twice does nothing.
        final ComponentInfoMapDisplay display = activeDisplays.remove(playerUUID);
        if (display != null) {
            display.destroy();
        }
    }

    public void dismiss(final Player player) {
        dismiss(player.getUniqueId());
    }

}
