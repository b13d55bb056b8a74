package eu.jaltano.component.common.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.area.inventory.AreaConditionsMenuInventory;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.IActivableComponent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;

/**
 * Shortcut bar choosing the activable component that a detection component (or an area's victory)
 * follows: right-clicking an activable component of the area with the selection item picks it and
 * goes back to where the selection was opened.
 */
public class ActivableTargetSelectionShortcutBarInventory extends AShortcutBarInventory {

    private final IDetectionComponent component;
    private final Area area;
    private final boolean forArea;

    /**
     * @param player    the editor
     * @param component the detection component whose target is chosen, or null for an area
     * @param area      the area of the component, or whose victory target is chosen
     * @param forArea   true to choose the area's victory target
     */
    public ActivableTargetSelectionShortcutBarInventory(LEPlayer player, IDetectionComponent component, Area area, boolean forArea) {
        super(player);
        this.component = component;
        this.area = area;
        this.forArea = forArea;
    }

    @Override
    protected ArrayList<Item> getShortcutBar() {
        ArrayList<Item> shortcutBar = new ArrayList<>();
        shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_OPEN_TARGET_SELECTION);
        // Empty entries pad the bar so the close item comes after them, at the far end.
        shortcutBar = addEmptyUntil(shortcutBar, 8);
        shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_CLOSE);
        return shortcutBar;
    }

    @Override
    public void onClick(Item item) {
        if (item == Item.COMPONENT_SHORTCUTBAR_CLOSE) {
            goBack();
        }
    }

    /**
     * With the selection item in hand, an activable component becomes the target; any other
     * component is ignored.
     */
    @Override
    public boolean onComponentRightClick(IComponent clicked) {
        Item heldItem = ItemsFactory.getInstance().getSimilarItem(player.getBukkitPlayer().getInventory().getItemInMainHand());
        // Returns false: without the selection item in hand, this bar does not take the click.
        if (heldItem != Item.COMPONENT_SHORTCUTBAR_OPEN_TARGET_SELECTION) {
            return false;
        }
        // On a failed permission check the click is still taken, so nothing else acts on it.
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return true;
        }
        // For an area, no component is passed, so the controller sets the area's victory target.
        // The bar is left only when the controller reports success; otherwise it stays open for
        // another click.
        if (clicked instanceof IActivableComponent target
                && ComponentController.setTargetActivableComponent(player, forArea ? null : component, area, target)) {
            goBack();
        }
        // With the selection item in hand, clicks on components that are not activable are taken
        // too, and do nothing.
        return true;
    }

    private void goBack() {
        if (forArea) {
            player.getInventoryManager().openLEInventory(new AreaConditionsMenuInventory(player, area));
        } else {
            player.getInventoryManager().openLEInventory(new ComponentShortcutBarInventory(player, component));
        }
    }

    @Override
    public boolean contains(Item item) {
        return item == Item.COMPONENT_SHORTCUTBAR_OPEN_TARGET_SELECTION || item == Item.COMPONENT_SHORTCUTBAR_CLOSE;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Area getArea() {
        return area;
    }

    @Override
    public InventoryType getType() {
        return InventoryType.COMPONENT_SHORTCUTBAR;
    }
}
