/*
 * Builds a five-row menu for editing two tick durations, the minimum condition-met time and the
 * minimum state-hold time, of either a detection component or an area, whichever the constructor
 * received. Each click first passes an EDIT permission check, is then mapped to a signed step of 1
 * or 10, and is forwarded to ComponentController when a component is set, otherwise to
 * AreaVictoryController. Every method chooses its target by testing the component first and
 * falling back to the area.
 */
package eu.jaltano.component.common.inventory;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.controller.AreaVictoryController;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * The Duration Edit Inventory. For victory component min condition met time respective min state hold time.
 */
public final class DurationEditInventory extends AOpenableInventory {

    /**
     * The component.
     */
    private final IDetectionComponent component;
    /**
     * The area.
     */
    private final Area area;

    /**
     * Instantiate the inventory.
     *
     * @param player who is impacted.
     * @param component which is impacted.
     */
    public DurationEditInventory(LEPlayer player, IDetectionComponent component) {
        super(player, "messages.duration_edit_menu_title");
        this.component = component;
        // The area field stays null for component menus; getArea derives the area from the
        // component instead.
        this.area = null;
    }

    /**
     * Instantiate the inventory.
     *
     * @param player who is impacted.
     * @param area which is impacted.
     */
    public DurationEditInventory(LEPlayer player, Area area) {
        super(player, "messages.duration_edit_menu_title");
        // With no component, every branch falls back to this area, and getComponent returns null
        // for this menu.
        this.component = null;
        this.area = area;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> inventory = new ArrayList<>();
        // Both values are read from the target on every build, so the menu shows whatever the
        // controllers last stored.
        int minCondTicks = component != null ? component.getMinConditionMetTicks() : area.getMinConditionMetTicks();
        int minStateTicks = component != null ? component.getMinStateHoldTicks() : area.getMinStateHoldTicks();
        // Rows alternate spacer and editor: row 0 empty, row 1 condition ticks, row 2 empty, row 3
        // hold ticks, row 4 padding.
        inventory.add(Collections.singletonList(Item.EMPTY));
        List<Item> condLine = new ArrayList<>();
        condLine.add(Item.COMPONENT_MENU_INCREASE_MIN_CONDITION_MET_TICKS_10);
        condLine.add(Item.COMPONENT_MENU_INCREASE_MIN_CONDITION_MET_TICKS);
        // The current value sits between the increase buttons on the left (+10, then +1) and the
        // decrease buttons on the right (-1, then -10).
        condLine.addAll(getNumberAsItems(minCondTicks, false));
        // At zero both decrease slots become empty, so no decrease is offered; at 3 the -10 button
        // still shows and its click passes -10 unchanged.
        condLine.add(minCondTicks > 0 ? Item.COMPONENT_MENU_DECREASE_MIN_CONDITION_MET_TICKS : Item.EMPTY);
        condLine.add(minCondTicks > 0 ? Item.COMPONENT_MENU_DECREASE_MIN_CONDITION_MET_TICKS_10 : Item.EMPTY);
        inventory.add(condLine);
        inventory.add(Collections.singletonList(Item.EMPTY));
        List<Item> holdLine = new ArrayList<>();
        holdLine.add(Item.COMPONENT_MENU_INCREASE_MIN_STATE_HOLD_TICKS_10);
        holdLine.add(Item.COMPONENT_MENU_INCREASE_MIN_STATE_HOLD_TICKS);
        holdLine.addAll(getNumberAsItems(minStateTicks, false));
        holdLine.add(minStateTicks > 0 ? Item.COMPONENT_MENU_DECREASE_MIN_STATE_HOLD_TICKS : Item.EMPTY);
        holdLine.add(minStateTicks > 0 ? Item.COMPONENT_MENU_DECREASE_MIN_STATE_HOLD_TICKS_10 : Item.EMPTY);
        inventory.add(holdLine);
        // Four rows exist at this point, so exactly one empty row is appended to reach five.
        while (inventory.size() < 5) {
            inventory.add(Collections.singletonList(Item.EMPTY));
        }
        return inventory;
    }

    @Override
    public void onClick(Item item) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINER, "DurationEditInventory.onClick");
        // The permission check runs before the switch, so a denied click returns without calling
        // either controller.
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        // Items outside the eight duration buttons, such as Item.EMPTY, reach the default branch
        // and change nothing.
        switch (item) {
            case COMPONENT_MENU_INCREASE_MIN_CONDITION_MET_TICKS:
                changeCond(1);
                break;
            case COMPONENT_MENU_DECREASE_MIN_CONDITION_MET_TICKS:
                changeCond(-1);
                break;
            case COMPONENT_MENU_INCREASE_MIN_CONDITION_MET_TICKS_10:
                changeCond(10);
                break;
            case COMPONENT_MENU_DECREASE_MIN_CONDITION_MET_TICKS_10:
                changeCond(-10);
                break;
            case COMPONENT_MENU_INCREASE_MIN_STATE_HOLD_TICKS:
                changeHold(1);
                break;
            case COMPONENT_MENU_DECREASE_MIN_STATE_HOLD_TICKS:
                changeHold(-1);
                break;
            case COMPONENT_MENU_INCREASE_MIN_STATE_HOLD_TICKS_10:
                changeHold(10);
                break;
            case COMPONENT_MENU_DECREASE_MIN_STATE_HOLD_TICKS_10:
                changeHold(-10);
                break;
            default:
                break;
        }
    }

    /**
     * Change the minimum condition met ticks.
     *
     * @param changeVal the change value.
     */
    private void changeCond(int changeVal) {
        // A non-null component takes priority; the area is used only for menus built with the area
        // constructor.
        if (component != null) {
            ComponentController.changeMinConditionMetTicks(player, component, changeVal);
        } else {
            AreaVictoryController.changeMinConditionMetTicks(player, area, changeVal);
        }
    }

    /**
     * Change the minimum state hold ticks.
     *
     * @param changeVal the change value.
     */
    private void changeHold(int changeVal) {
        // Same dispatch as changeCond, applied to the state-hold duration.
        if (component != null) {
            ComponentController.changeMinStateHoldTicks(player, component, changeVal);
        } else {
            AreaVictoryController.changeMinStateHoldTicks(player, area, changeVal);
        }
    }

    @Override
    public boolean contains(Item item) {
        // The list holds exactly the eight items that onClick handles, so contains and onClick
        // agree; it is rebuilt on every call.
        return new ArrayList<>(Arrays.asList(
                Item.COMPONENT_MENU_INCREASE_MIN_CONDITION_MET_TICKS,
                Item.COMPONENT_MENU_DECREASE_MIN_CONDITION_MET_TICKS,
                Item.COMPONENT_MENU_INCREASE_MIN_CONDITION_MET_TICKS_10,
                Item.COMPONENT_MENU_DECREASE_MIN_CONDITION_MET_TICKS_10,
                Item.COMPONENT_MENU_INCREASE_MIN_STATE_HOLD_TICKS,
                Item.COMPONENT_MENU_DECREASE_MIN_STATE_HOLD_TICKS,
                Item.COMPONENT_MENU_INCREASE_MIN_STATE_HOLD_TICKS_10,
                Item.COMPONENT_MENU_DECREASE_MIN_STATE_HOLD_TICKS_10
        )).contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.DURATION_EDIT_MENU;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Area getArea() {
        // For component menus the area comes from the component, so callers get an area from
        // either constructor.
        return component != null ? component.getArea() : area;
    }
}
