package eu.jaltano.area.schematic.manager;

import eu.jaltano.area.schematic.Schematic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one copied schematic per player, keyed by player UUID, for later pasting.
 */
public class AreaSchematicClipboardManager {
    private static AreaSchematicClipboardManager INSTANCE;
    private final Map<UUID, Schematic> schematicClipboardPerPlayerUUID = new HashMap<>();

    private AreaSchematicClipboardManager() {}

    /**
     * Retrieves the singleton instance of the AreaSchematicClipboardManager.
     */
    public static AreaSchematicClipboardManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaSchematicClipboardManager();
        }
        return INSTANCE;
    }

    /**
     * Associates a player's UUID with a specific schematic in the clipboard.
     */
    public void setSchematic(UUID playerUUID, Schematic schematic) {
        // A player has at most one clipboard entry, so a new copy replaces the previous one.
        schematicClipboardPerPlayerUUID.put(playerUUID, schematic);
    }

    /**
     * Retrieves the schematic currently copied in the clipboard by a player.
     */
    public Schematic getSchematic(UUID playerUUID) {
        // Returns null when the player has not copied anything yet.
        return schematicClipboardPerPlayerUUID.get(playerUUID);
    }
}
