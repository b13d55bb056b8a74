/*
 * Keeps one schematic per player, keyed by UUID, in the shared clipboard manager. copy and load
 * fill that slot, and paste and save read it back. The two copyAndSave overloads build a schematic
 * from explicit bounds and export it straight away without touching the clipboard. When nothing is
 * stored, paste and save both throw InvalidSelectionException, so callers see an empty clipboard
 * as a bad selection.
 */
package eu.jaltano.area.schematic.service;

import eu.jaltano.area.exception.AreaOverlapException;
import eu.jaltano.area.exception.InvalidSelectionException;
import eu.jaltano.area.exception.SelectionNotCuboidException;
import eu.jaltano.area.exception.SelectionOverlapPartiallyAreaException;
import eu.jaltano.area.schematic.Schematic;
import eu.jaltano.area.schematic.exception.PasteOutsideWorldException;
import eu.jaltano.area.schematic.exception.SchematicAlreadyExistsException;
import eu.jaltano.area.schematic.exception.SchematicInvalidException;
import eu.jaltano.area.schematic.exception.SchematicNotExistsException;
import eu.jaltano.area.schematic.exception.SchematicUnableToSaveException;
import eu.jaltano.area.schematic.exception.WorldEditNotAvailableException;
import eu.jaltano.area.schematic.manager.AreaSchematicClipboardManager;
import eu.jaltano.area.schematic.manager.AreaSchematicManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class AreaSchematicClipboardService {

    /**
     * Resolved once when the class loads and shared by every method, so all clipboard reads and
     * writes go to the same manager.
     */
    private static final AreaSchematicClipboardManager areaSchematicClipboardManager = AreaSchematicClipboardManager.getInstance();

    private static AreaSchematicClipboardService INSTANCE;

    private AreaSchematicClipboardService() {

    }

    /**
     * Lazy singleton without synchronization: the first call creates the instance and later calls
     * return it.
     */
    public static AreaSchematicClipboardService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaSchematicClipboardService();
        }
        return INSTANCE;
    }

    /**
     * Replaces any schematic the player already had. If createSchematic throws, the old clipboard
     * entry is left untouched.
     */
    public int copy(Player player) throws SelectionOverlapPartiallyAreaException, WorldEditNotAvailableException, SelectionNotCuboidException, SchematicUnableToSaveException, InvalidSelectionException {
        Schematic schematic = AreaSchematicService.getInstance().createSchematic(player);
        areaSchematicClipboardManager.setSchematic(player.getUniqueId(), schematic);
        return schematic.getDroppedCrossAreaKeyChestCount();
    }

    /**
     * Builds from the given min/max corners rather than from the stored clipboard, and exports
     * under schematicName.
     */
    public void copyAndSave(Player player, Location min, Location max, String schematicName) throws SelectionOverlapPartiallyAreaException, WorldEditNotAvailableException, SelectionNotCuboidException, SchematicUnableToSaveException, InvalidSelectionException, SchematicInvalidException, SchematicAlreadyExistsException {
        Schematic schematic = AreaSchematicService.getInstance().createSchematic(player, min, max);
        AreaSchematicManager.getInstance().exportSchematic(schematic, schematicName);
    }

    /**
     * Same as the overload above but with no player passed to createSchematic.
     */
    public void copyAndSave(Location min, Location max, String schematicName) throws SelectionOverlapPartiallyAreaException, WorldEditNotAvailableException, SelectionNotCuboidException, SchematicUnableToSaveException, InvalidSelectionException, SchematicInvalidException, SchematicAlreadyExistsException {
        Schematic schematic = AreaSchematicService.getInstance().createSchematic(min, max);
        AreaSchematicManager.getInstance().exportSchematic(schematic, schematicName);
    }

    public void paste(Player player) throws InvalidSelectionException, PasteOutsideWorldException, WorldEditNotAvailableException, AreaOverlapException, SchematicInvalidException {
        Schematic schematic = areaSchematicClipboardManager.getSchematic(player.getUniqueId());
        if (schematic == null) {
            throw new InvalidSelectionException();
        }

        AreaSchematicService.getInstance().pasteSchematic(player, schematic);
    }

    /**
     * A successful import overwrites the current clipboard. If importSchematic throws, the
     * previous entry stays.
     */
    public void load(Player player, String schematicName) throws SchematicInvalidException, SchematicNotExistsException {
        Schematic schematic = AreaSchematicManager.getInstance().importSchematic(schematicName);
        areaSchematicClipboardManager.setSchematic(player.getUniqueId(), schematic);
    }

    /**
     * Exports the clipboard contents and leaves them in place, so the same schematic can be pasted
     * or saved again.
     */
    public void save(Player player, String schematicName) throws InvalidSelectionException, SchematicUnableToSaveException, SchematicInvalidException, SchematicAlreadyExistsException {
        Schematic schematic = areaSchematicClipboardManager.getSchematic(player.getUniqueId());
        if (schematic == null) {
            throw new InvalidSelectionException();
        }

        AreaSchematicManager.getInstance().exportSchematic(schematic, schematicName);
    }
}
