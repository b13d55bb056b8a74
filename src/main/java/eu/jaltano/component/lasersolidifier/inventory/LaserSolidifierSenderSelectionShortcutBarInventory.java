/*
 * Shows a hotbar for choosing which components a given Laser Solidifier targets: the select item
 * comes first, then the gap that addEmpty fills, then the exit item last. Clicking exit reopens
 * the main shortcut bar. Right-clicking a component while holding the select item passes that
 * component to ComponentController, which toggles it as a target sender of the solidifier given to
 * the constructor. getComponent and getArea both report that same solidifier.
 */
package eu.jaltano.component.lasersolidifier.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Shortcutbar shown to a player when selecting target senders for the Laser
 * Solidifier. Includes a selection item and an exit button. Right-clicking a
 * component while holding the selection item toggles it as a target sender.
 */
public class LaserSolidifierSenderSelectionShortcutBarInventory extends AShortcutBarInventory {

    private final LaserSolidifier solidifier;

    public LaserSolidifierSenderSelectionShortcutBarInventory(LEPlayer player, LaserSolidifier solidifier) {
        super(player);
        this.solidifier = solidifier;
    }

    @Override
    protected ArrayList<Item> getShortcutBar() {
        ArrayList<Item> shortcutBar = new ArrayList<>();
        shortcutBar.add(Item.SOLIDIFIER_SENDER_SELECTION_SELECT);
        shortcutBar = addEmpty(shortcutBar, 7);
        shortcutBar.add(Item.SOLIDIFIER_SENDER_SELECTION_EXIT);
        return shortcutBar;
    }

    @Override
    public void onClick(Item item) {
        // Only the exit item reacts here; the select item does its work through
        // onComponentRightClick instead.
        switch (item) {
            case SOLIDIFIER_SENDER_SELECTION_EXIT:
                player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(player));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onComponentRightClick(IComponent component) {
        // The main-hand stack is mapped back to an Item, so any held item other than the select
        // item returns false without toggling anything.
        Item heldItem = ItemsFactory.getInstance().getSimilarItem(player.getBukkitPlayer().getInventory().getItemInMainHand());
        if (heldItem != Item.SOLIDIFIER_SENDER_SELECTION_SELECT) {
            return false;
        }
        // Toggle the clicked component as a target sender
        ComponentController.toggleSolidifierTargetSender(player, solidifier, component);
        return true;
    }

    @Override
    public boolean contains(Item item) {
        // Membership covers just the two items this bar places, and a new set is built on every
        // call.
        return new HashSet<>(Arrays.asList(
                Item.SOLIDIFIER_SENDER_SELECTION_SELECT,
                Item.SOLIDIFIER_SENDER_SELECTION_EXIT
        )).contains(item);
    }

    @Override
    public IComponent getComponent() {
        return solidifier;
    }

    @Override
    public Area getArea() {
        return solidifier.getArea();
    }

    @Override
    public InventoryType getType() {
        return InventoryType.LASER_SOLIDIFIER_SENDER_SELECTION_SHORTCUTBAR;
    }

}
