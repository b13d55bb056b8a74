/*
 * Confirmation screen shown before all syncs of one component are removed. It has a help row above
 * a confirm / empty / cancel row. Confirming clears the syncs through the controller and
 * cancelling changes nothing, and both then return the player to the main shortcut bar.
 */
package eu.jaltano.component.sync.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.controller.ComponentSyncController;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncClearAllConfirmationInventory extends AOpenableInventory {

    private final IComponent component;

    public SyncClearAllConfirmationInventory(LEPlayer player, IComponent component) {
        super(player, "messages.sync.clear_all_confirmation_title");
        this.component = component;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> inv = new ArrayList<>();
        // Row 1: help item
        inv.add(new ArrayList<>(Arrays.asList(
                Item.EMPTY, Item.HELP_AREA_CONFIRM)));
        // Row 2: confirm / empty / cancel
        inv.add(new ArrayList<>(Arrays.asList(
                Item.CONFIRM_CLEAR_ALL_SYNCS, Item.EMPTY, Item.CANCEL_CLEAR_ALL_SYNCS)));
        return inv;
    }

    @Override
    public void onClick(Item item) {
        // Items other than confirm and cancel match no case and are ignored.
        switch (item) {
            case CONFIRM_CLEAR_ALL_SYNCS -> {
                // Clearing runs before the main bar is opened. The permission check inside
                // clearAllSyncs can stop the clearing but not the return to the main bar.
                ComponentSyncController.clearAllSyncs(super.player, component);
                super.player.getInventoryManager().openLEInventory(
                        new MainShortcutBarInventory(super.player));
            }
            case CANCEL_CLEAR_ALL_SYNCS -> {
                super.player.getInventoryManager().openLEInventory(
                        new MainShortcutBarInventory(super.player));
            }
        }
    }

    @Override
    public boolean contains(Item item) {
        // Only confirm and cancel count as part of this inventory; the help item and the EMPTY
        // slots do not.
        return Arrays.asList(
                Item.CONFIRM_CLEAR_ALL_SYNCS,
                Item.CANCEL_CLEAR_ALL_SYNCS).contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.SYNC_CLEAR_ALL_CONFIRM;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Area getArea() {
        return component.getArea();
    }
}
