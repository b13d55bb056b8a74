/*
 * Shortcut bar used while a player picks the second component of a new sync; the first component
 * is fixed at construction. Right-clicking a component while holding the aim item starts creation
 * with that component as B. The cancel item returns the player to the main shortcut bar.
 */
package eu.jaltano.component.sync.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.controller.ComponentSyncController;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class SyncCreationShortcutBarInventory extends AShortcutBarInventory {

    private final IComponent componentA;

    public SyncCreationShortcutBarInventory(LEPlayer player, IComponent componentA) {
        super(player);
        this.componentA = componentA;
    }

    @Override
    protected ArrayList<Item> getShortcutBar() {
        // The aim item comes first and cancel last, with addEmpty(shortcutBar, 7) between them;
        // the list addEmpty returns replaces the local one.
        ArrayList<Item> shortcutBar = new ArrayList<>();
        shortcutBar.add(Item.SYNC_CREATION_AIM_AND_SYNC);
        shortcutBar = addEmpty(shortcutBar, 7);
        shortcutBar.add(Item.SYNC_CREATION_CANCEL);
        return shortcutBar;
    }

    @Override
    public void onClick(Item item) {
        if (item == Item.SYNC_CREATION_CANCEL) {
            super.player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(super.player));
        } else if (item == Item.SYNC_CREATION_AIM_AND_SYNC) {
            // This path only reports the no-component error; a sync is started only from
            // onComponentRightClick.
            TranslationUtils.sendTranslatedMessage(super.player.getBukkitPlayer(), "errors.sync.no_component_at_target");
        }
    }

    @Override
    public boolean onComponentRightClick(IComponent component) {
        // The main-hand item is checked at the time of the click, so right-clicks with any other
        // held item return false here.
        Item heldItem = ItemsFactory.getInstance().getSimilarItem(
                super.player.getBukkitPlayer().getInventory().getItemInMainHand());
        if (heldItem != Item.SYNC_CREATION_AIM_AND_SYNC) {
            return false;
        }
        // The constructor's componentA and the clicked component become A and B. Validation and
        // permission are left to the controller, and true is returned even when the controller
        // stops early.
        ComponentSyncController.startSyncCreation(player, componentA, component);
        return true;
    }

    @Override
    public boolean contains(Item item) {
        return new HashSet<>(Arrays.asList(
                Item.SYNC_CREATION_AIM_AND_SYNC,
                Item.SYNC_CREATION_CANCEL)).contains(item);
    }

    @Override
    public IComponent getComponent() {
        return componentA;
    }

    @Override
    public Area getArea() {
        return componentA.getArea();
    }

    @Override
    public InventoryType getType() {
        return InventoryType.SYNC_CREATION_SHORTCUTBAR;
    }
}
