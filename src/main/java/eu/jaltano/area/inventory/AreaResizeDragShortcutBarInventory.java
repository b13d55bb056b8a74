/*
 * Provides a nine-slot shortcut bar used while an area is being drag-resized, with save in the
 * first slot and cancel in the last and all slots between blank. Save hands control to
 * AreaController.finalizeDragResize. Cancel schedules the main shortcut bar to open one tick
 * later. Whenever onClose runs, the inherited close handling goes first, then the player's drag is
 * cancelled in AreaResizeVisualizationListener.
 */
package eu.jaltano.area.inventory;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.controller.AreaController;
import eu.jaltano.area.visualization.AreaResizeVisualizationListener;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.IComponent;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Bukkit;

public class AreaResizeDragShortcutBarInventory extends AShortcutBarInventory {

    /**
     * The area to which this inventory refers.
     */
    final private Area area;

    /**
     * Builds a new inventory.
     *
     * @param player The player to which this inventory belongs.
     * @param area The area to which this inventory refers.
     */
    public AreaResizeDragShortcutBarInventory(LEPlayer player, Area area) {
        super(player);
        this.area = area;
    }

    @Override
    protected ArrayList<Item> getShortcutBar() {
        // Nine entries: save at index 0 and cancel at index 8, the only two items contains
        // accepts.
        ArrayList<Item> shortcutbar = new ArrayList<>(Arrays.asList(
                Item.AREA_RESIZE_DRAG_SHORTCUTBAR_SAVE,
                Item.EMPTY,
                Item.EMPTY,
                Item.EMPTY,
                Item.EMPTY,
                Item.EMPTY,
                Item.EMPTY,
                Item.EMPTY,
                Item.AREA_RESIZE_DRAG_SHORTCUTBAR_CANCEL
        ));
        return shortcutbar;
    }

    @Override
    public void onClick(Item item) {
        switch (item) {
            case AREA_RESIZE_DRAG_SHORTCUTBAR_SAVE:
                AreaController.finalizeDragResize(player);
                break;
            // Cancel itself does not undo the drag; that is done in onClose. The main bar is
            // opened from a scheduled task rather than inside this click handler.
            case AREA_RESIZE_DRAG_SHORTCUTBAR_CANCEL:
                // Reopen the main shortcut bar one tick later
                Bukkit.getScheduler().runTaskLater(
                        JaltaNoPlugin.getInstance(),
                        () -> player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(player)),
                        1L);
                break;
            default:
                break;
        }
    }

    /**
     * super.onClose runs before the drag is cancelled for this player's Bukkit player.
     */
    @Override
    public void onClose() {
        super.onClose();
        AreaResizeVisualizationListener.cancelDragFor(player.getBukkitPlayer());
    }

    @Override
    public boolean contains(Item item) {
        return item == Item.AREA_RESIZE_DRAG_SHORTCUTBAR_SAVE
                || item == Item.AREA_RESIZE_DRAG_SHORTCUTBAR_CANCEL;
    }

    @Override
    public IComponent getComponent() {
        return null;
    }

    @Override
    public Area getArea() {
        return area;
    }

    @Override
    public InventoryType getType() {
        return InventoryType.AREA_RESIZE_DRAG;
    }
}
