/*
 * Builds and handles a six-row menu for choosing how an area detects victory and for editing the
 * settings of the chosen mode. getOpenableInventory reads the area's current DetectionMode and
 * lays out three rows of label/checkbox pairs. It then adds whatever sub-configuration rows that
 * mode needs (target selection, range steppers or victory-area buttons), pads to six rows and may
 * append a durations button. onClick checks the EDIT permission first, then forwards each button
 * to AreaVictoryController or opens a child inventory. Nothing is cached: the layout is derived
 * from the area's state on every call.
 */
package eu.jaltano.area.inventory;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.controller.AreaVictoryController;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.common.inventory.ActivableTargetSelectionShortcutBarInventory;
import eu.jaltano.component.common.inventory.DurationEditInventory;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Inventory for the area conditions management.
 * Shows all victory detection conditions and the configuration of the active one.
 */
public final class AreaConditionsMenuInventory extends AOpenableInventory {

    /**
     * The area of this inventory.
     */
    private final Area area;

    /**
     * Builds a new inventory.
     *
     * @param player The player to which this inventory belongs.
     * @param area The area of this inventory.
     */
    public AreaConditionsMenuInventory(LEPlayer player, Area area) {
        super(player, "messages.area_conditions_menu_title");
        this.area = area;
    }

    /**
     * Builds rows of items, with at most nine items in any row. The ten modes always fill three
     * rows, so every sub-config starts at row index 3. Worked layouts: a range mode gives 3 mode
     * rows + 3 range rows = 6, with no separator. Victory area gives 3 + separator + 1 = 5, padded
     * to 6. A mode with no extra rows gives 3 + separator = 4, padded to 6.
     */
    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> content = new ArrayList<>();
        DetectionMode current = this.area.getVictoryDetectionMode();

        // === Mode selection ===
        List<DetectionMode> modes = buildAvailableModes();
        // Each mode takes two slots, label then checkbox, so four modes per row use 8 slots. With
        // the 10 modes the rows hold 8, 8 and 4 items.
        for (int i = 0; i < modes.size(); i += 4) {
            ArrayList<Item> row = new ArrayList<>();
            for (int j = i; j < Math.min(i + 4, modes.size()); j++) {
                DetectionMode mode = modes.get(j);
                row.add(getModeLabel(mode));
                row.add(getModeCheckbox(mode, current));
            }
            content.add(row);
        }

        // === Sub-config for the active mode (starts at slot 0) ===
        // Determine how many extra rows the sub-config needs
        int extraRows = 0;
        // extraRows must agree with the rows added further down. It only feeds the separator check
        // below and adds no rows itself.
        if (current.isRangeModificationCompatible()) {
            extraRows = 3; // range uses 3 rows
        } else if (current == DetectionMode.DETECTION_VICTORY_AREA
                || current == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
            extraRows = 1;
        }
        // Add separator row only if there's room (total rows fit in 6 rows)
        if (content.size() + 1 + extraRows <= 6) {
            // With three mode rows, 3 + 1 + 3 = 7 exceeds six for range modes, so they get no
            // separator and their range rows fill rows 3 to 5. The other modes keep a blank row 3.
            content.add(Collections.singletonList(Item.EMPTY));
        }

        // Target activable component selection (for mode SPECIFIC_ACTIVABLE_COMPONENT)
        if (current == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
            // Slots are: 0 opens target selection, 1 teleports and only appears when a target id
            // is set (-1 means none), 2 is blank, and 3 is the inverted toggle showing the current
            // state.
            ArrayList<Item> targetRow = new ArrayList<>();
            targetRow.add(Item.COMPONENT_MENU_CONDITIONS_OPEN_SELECTION);
            // Teleport button: show if a target is already set
            targetRow.add(area.getTargetActivableComponentId() != -1
                    ? Item.COMPONENT_MENU_CONDITIONS_TELEPORT_TARGET
                    : Item.EMPTY);
            targetRow.add(Item.EMPTY);
            targetRow.add(area.isTargetActivableInverted()
                    ? Item.COMPONENT_MENU_CONDITIONS_INVERTED_CHECKED
                    : Item.COMPONENT_MENU_CONDITIONS_INVERTED_UNCHECKED);
            content.add(targetRow);
        }

        // Range configuration
        if (current.isRangeModificationCompatible()) {
            // The bounds come from the area and the cap for raising the minimum comes from the
            // mode. A maximum equal to Integer.MAX_VALUE is treated as unbounded.
            int max = area.getMaximumRange();
            int min = area.getMinimumRange();
            int maxRangeValue = current.getMaxRangeValue();
            boolean isInfinity = max == Integer.MAX_VALUE;

            // Increase buttons
            ArrayList<Item> increaseRow = new ArrayList<>();
            // Both raise-min buttons disappear once min reaches the mode's cap; for example, with
            // cap 20 and min 20 both slots are empty. The raise-max buttons are hidden only while
            // max is unbounded.
            increaseRow.add(min < maxRangeValue ? Item.COMPONENT_MENU_RANGE_INCREASE_MIN_10 : Item.EMPTY);
            increaseRow.add(min < maxRangeValue ? Item.COMPONENT_MENU_RANGE_INCREASE_MIN : Item.EMPTY);
            increaseRow.add(Item.EMPTY);
            increaseRow.add(isInfinity ? Item.EMPTY : Item.COMPONENT_MENU_RANGE_INCREASE_MAX);
            increaseRow.add(isInfinity ? Item.EMPTY : Item.COMPONENT_MENU_RANGE_INCREASE_MAX_10);
            content.add(increaseRow);

            // Current range display
            ArrayList<Item> digitRow = new ArrayList<>(getNumberAsItems(min, true));
            digitRow.add(Item.EMPTY);
            digitRow.addAll(getNumberAsItems(max, true));
            content.add(digitRow);

            // Decrease buttons
            ArrayList<Item> decreaseRow = new ArrayList<>();
            // Lower buttons are hidden only when the bound is already 0. The check is just > 0, so
            // with min 4 the -10 button is still shown, and the outcome is left to
            // AreaVictoryController.updateRange.
            decreaseRow.add(min > 0 ? Item.COMPONENT_MENU_RANGE_DECREASE_MIN_10 : Item.EMPTY);
            decreaseRow.add(min > 0 ? Item.COMPONENT_MENU_RANGE_DECREASE_MIN : Item.EMPTY);
            decreaseRow.add(Item.EMPTY);
            decreaseRow.add(max > 0 ? Item.COMPONENT_MENU_RANGE_DECREASE_MAX : Item.EMPTY);
            decreaseRow.add(max > 0 ? Item.COMPONENT_MENU_RANGE_DECREASE_MAX_10 : Item.EMPTY);
            content.add(decreaseRow);
        }
        // Victory areas management (for mode VICTORY_AREA)
        else if (current == DetectionMode.DETECTION_VICTORY_AREA) {
            // Slot 0 is blank, slot 1 opens the victory-area shortcut bar, and slot 2 deletes all
            // victory areas; slot 2 is blank when there are none.
            content.add(new ArrayList<>(Arrays.asList(
                    Item.EMPTY,
                    Item.AREA_CONFIG_VICTORY_AREA_ADD,
                    getVictoryAreaDelete()
            )));
        }

        // Pad to 6 rows
        while (content.size() < 6) {
            // Filler rows are immutable singleton lists, which is why the durations step below
            // copies the last row before adding to it.
            content.add(Collections.singletonList(Item.EMPTY));
        }

        // Durations button in last row (except for victory area and no victory modes)
        if (current != DetectionMode.DETECTION_VICTORY_AREA && current != DetectionMode.NO_VICTORY) {
            // The victory-area and no-victory modes get no durations button. The last row is
            // copied into a mutable list, padded to eight items and the button appended, so the
            // button always lands at index 8 of row 5. For example, the five-item decrease row
            // first gets three blanks.
            ArrayList<Item> lastRow = new ArrayList<>(content.get(content.size() - 1));
            while (lastRow.size() < 8) {
                lastRow.add(Item.EMPTY);
            }
            lastRow.add(Item.COMPONENT_MENU_OPEN_DURATIONS);
            content.set(content.size() - 1, lastRow);
        }

        return content;
    }

    /**
     * Permission is checked before any action, and on failure the method returns at once. Only the
     * UNCHECKED variant of each mode switches the criterion, so clicking the active mode's checked
     * box or any label falls to default and does nothing. Range buttons pass a signed step of ±1
     * or ±10, with true for the minimum and false for the maximum.
     */
    @Override
    public void onClick(Item item) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINER, "AreaConditionsMenuInventory.onClick");
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }

        switch (item) {
            // Mode selection
            case AREA_CONFIG_MOD_LASER_RECEIVERS_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_LASER_RECEIVERS);
                break;
            case AREA_CONFIG_MOD_REDSTONE_SENSORS_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_REDSTONE_SENSORS);
                break;
            case AREA_CONFIG_MOD_LOCKS_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_LOCKS);
                break;
            case AREA_CONFIG_MOD_PRESSURE_PLATES_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_PRESSURE_PLATES);
                break;
            case AREA_CONFIG_MOD_VICTORY_AREA_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_VICTORY_AREA);
                break;
            case AREA_CONFIG_MOD_TIME_SINCE_ACTIVATION_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_TIME_SINCE_ACTIVATION);
                break;
            case AREA_CONFIG_MOD_BONUS_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_BONUS);
                break;
            case AREA_CONFIG_MOD_BONUS_SERVER_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_BONUS_SERVER);
                break;
            case AREA_CONFIG_MOD_SPECIFIC_ACTIVABLE_COMPONENT_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT);
                break;
            case AREA_CONFIG_MOD_NO_VICTORY_UNCHECKED:
                AreaVictoryController.setVictoryCriteria(player, this.area, DetectionMode.NO_VICTORY);
                break;

            // Target activable component
            case COMPONENT_MENU_CONDITIONS_OPEN_SELECTION:
                player.getInventoryManager().openLEInventory(
                        new ActivableTargetSelectionShortcutBarInventory(player, null, this.area, true));
                break;
            case COMPONENT_MENU_CONDITIONS_INVERTED_CHECKED:
            // Both checkbox states toggle the same flag, so the shown state only decides which
            // icon is drawn.
            case COMPONENT_MENU_CONDITIONS_INVERTED_UNCHECKED:
                AreaVictoryController.toggleTargetActivableInvertedForArea(player, this.area);
                break;
            case COMPONENT_MENU_CONDITIONS_TELEPORT_TARGET:
                AreaVictoryController.teleportToAreaTargetActivableComponent(player, this.area);
                break;

            // Victory areas
            case AREA_CONFIG_VICTORY_AREA_ADD:
                player.getInventoryManager().openLEInventory(new AreaVictoryAreaShortcutBarInventory(player, area));
                break;
            case AREA_CONFIG_VICTORY_AREA_DELETE:
                AreaVictoryController.deleteAllVictoryAreas(player, this.area);
                break;

            // Range modification
            case COMPONENT_MENU_RANGE_INCREASE_MIN:
                AreaVictoryController.updateRange(player, this.area, 1, true);
                break;
            case COMPONENT_MENU_RANGE_INCREASE_MAX:
                AreaVictoryController.updateRange(player, this.area, 1, false);
                break;
            case COMPONENT_MENU_RANGE_DECREASE_MIN:
                AreaVictoryController.updateRange(player, this.area, -1, true);
                break;
            case COMPONENT_MENU_RANGE_DECREASE_MAX:
                AreaVictoryController.updateRange(player, this.area, -1, false);
                break;
            case COMPONENT_MENU_RANGE_INCREASE_MIN_10:
                AreaVictoryController.updateRange(player, this.area, 10, true);
                break;
            case COMPONENT_MENU_RANGE_INCREASE_MAX_10:
                AreaVictoryController.updateRange(player, this.area, 10, false);
                break;
            case COMPONENT_MENU_RANGE_DECREASE_MIN_10:
                AreaVictoryController.updateRange(player, this.area, -10, true);
                break;
            case COMPONENT_MENU_RANGE_DECREASE_MAX_10:
                AreaVictoryController.updateRange(player, this.area, -10, false);
                break;

            // Durations
            case COMPONENT_MENU_OPEN_DURATIONS:
                player.getInventoryManager().openLEInventory(new DurationEditInventory(player, area));
                break;

            default:
                break;
        }
    }

    /**
     * Answers true for the mode labels, both checkbox states of each mode and all the action
     * buttons, including items that onClick ignores. Item.EMPTY is not in the list. A fresh list
     * is built and searched linearly on every call.
     */
    @Override
    public boolean contains(Item item) {
        return new ArrayList<>(Arrays.asList(
                Item.AREA_CONFIG_MOD_LASER_RECEIVERS,
                Item.AREA_CONFIG_MOD_LASER_RECEIVERS_CHECKED,
                Item.AREA_CONFIG_MOD_LASER_RECEIVERS_UNCHECKED,
                Item.AREA_CONFIG_MOD_REDSTONE_SENSORS,
                Item.AREA_CONFIG_MOD_REDSTONE_SENSORS_CHECKED,
                Item.AREA_CONFIG_MOD_REDSTONE_SENSORS_UNCHECKED,
                Item.AREA_CONFIG_MOD_LOCKS,
                Item.AREA_CONFIG_MOD_LOCKS_CHECKED,
                Item.AREA_CONFIG_MOD_LOCKS_UNCHECKED,
                Item.AREA_CONFIG_MOD_PRESSURE_PLATES,
                Item.AREA_CONFIG_MOD_PRESSURE_PLATES_CHECKED,
                Item.AREA_CONFIG_MOD_PRESSURE_PLATES_UNCHECKED,
                Item.AREA_CONFIG_MOD_VICTORY_AREA,
                Item.AREA_CONFIG_MOD_VICTORY_AREA_CHECKED,
                Item.AREA_CONFIG_MOD_VICTORY_AREA_UNCHECKED,
                Item.AREA_CONFIG_MOD_TIME_SINCE_ACTIVATION,
                Item.AREA_CONFIG_MOD_TIME_SINCE_ACTIVATION_CHECKED,
                Item.AREA_CONFIG_MOD_TIME_SINCE_ACTIVATION_UNCHECKED,
                Item.AREA_CONFIG_MOD_BONUS,
                Item.AREA_CONFIG_MOD_BONUS_CHECKED,
                Item.AREA_CONFIG_MOD_BONUS_UNCHECKED,
                Item.AREA_CONFIG_MOD_BONUS_SERVER,
                Item.AREA_CONFIG_MOD_BONUS_SERVER_CHECKED,
                Item.AREA_CONFIG_MOD_BONUS_SERVER_UNCHECKED,
                Item.AREA_CONFIG_MOD_SPECIFIC_ACTIVABLE_COMPONENT,
                Item.AREA_CONFIG_MOD_SPECIFIC_ACTIVABLE_COMPONENT_CHECKED,
                Item.AREA_CONFIG_MOD_SPECIFIC_ACTIVABLE_COMPONENT_UNCHECKED,
                Item.AREA_CONFIG_MOD_NO_VICTORY,
                Item.AREA_CONFIG_MOD_NO_VICTORY_CHECKED,
                Item.AREA_CONFIG_MOD_NO_VICTORY_UNCHECKED,
                Item.COMPONENT_MENU_CONDITIONS_OPEN_SELECTION,
                Item.COMPONENT_MENU_CONDITIONS_INVERTED_CHECKED,
                Item.COMPONENT_MENU_CONDITIONS_INVERTED_UNCHECKED,
                Item.COMPONENT_MENU_CONDITIONS_TELEPORT_TARGET,
                Item.AREA_CONFIG_VICTORY_AREA_ADD,
                Item.AREA_CONFIG_VICTORY_AREA_DELETE,
                Item.COMPONENT_MENU_RANGE_INCREASE_MIN,
                Item.COMPONENT_MENU_RANGE_INCREASE_MAX,
                Item.COMPONENT_MENU_RANGE_DECREASE_MIN,
                Item.COMPONENT_MENU_RANGE_DECREASE_MAX,
                Item.COMPONENT_MENU_RANGE_INCREASE_MIN_10,
                Item.COMPONENT_MENU_RANGE_INCREASE_MAX_10,
                Item.COMPONENT_MENU_RANGE_DECREASE_MIN_10,
                Item.COMPONENT_MENU_RANGE_DECREASE_MAX_10,
                Item.COMPONENT_MENU_INFINITY,
                Item.COMPONENT_MENU_OPEN_DURATIONS
        )).contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.AREA_CONDITIONS_MENU;
    }

    /**
     * This menu is tied to an area rather than a component, so it reports no component.
     */
    @Override
    public IComponent getComponent() {
        return null;
    }

    @Override
    public Area getArea() {
        return this.area;
    }

    // === Helper methods ===

    private List<DetectionMode> buildAvailableModes() {
        // The order here fixes the grid: entries fill pairs left to right, four per row. So laser
        // receivers sit at row 0 slots 0-1 and no-victory at row 2 slots 2-3. A mode added here
        // also needs cases in getModeLabel, getModeCheckbox, onClick and contains, or it shows as
        // blank slots or does nothing.
        return Arrays.asList(
                DetectionMode.DETECTION_LASER_RECEIVERS,
                DetectionMode.DETECTION_REDSTONE_SENSORS,
                DetectionMode.DETECTION_LOCKS,
                DetectionMode.DETECTION_PRESSURE_PLATES,
                DetectionMode.DETECTION_VICTORY_AREA,
                DetectionMode.DETECTION_TIME_SINCE_ACTIVATION,
                DetectionMode.DETECTION_BONUS,
                DetectionMode.DETECTION_BONUS_SERVER,
                DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT,
                DetectionMode.NO_VICTORY
        );
    }

    /**
     * Maps a mode to its label item. Modes not listed fall back to Item.EMPTY.
     */
    private Item getModeLabel(DetectionMode mode) {
        switch (mode) {
            case DETECTION_LASER_RECEIVERS: return Item.AREA_CONFIG_MOD_LASER_RECEIVERS;
            case DETECTION_REDSTONE_SENSORS: return Item.AREA_CONFIG_MOD_REDSTONE_SENSORS;
            case DETECTION_LOCKS: return Item.AREA_CONFIG_MOD_LOCKS;
            case DETECTION_PRESSURE_PLATES: return Item.AREA_CONFIG_MOD_PRESSURE_PLATES;
            case DETECTION_VICTORY_AREA: return Item.AREA_CONFIG_MOD_VICTORY_AREA;
            case DETECTION_TIME_SINCE_ACTIVATION: return Item.AREA_CONFIG_MOD_TIME_SINCE_ACTIVATION;
            case DETECTION_BONUS: return Item.AREA_CONFIG_MOD_BONUS;
            case DETECTION_BONUS_SERVER: return Item.AREA_CONFIG_MOD_BONUS_SERVER;
            case DETECTION_SPECIFIC_ACTIVABLE_COMPONENT: return Item.AREA_CONFIG_MOD_SPECIFIC_ACTIVABLE_COMPONENT;
            case NO_VICTORY: return Item.AREA_CONFIG_MOD_NO_VICTORY;
            default: return Item.EMPTY;
        }
    }

    /**
     * Returns the checked icon for the mode equal to current and the unchecked icon otherwise. So
     * when current is one of the listed modes, exactly one pair in the grid appears checked.
     */
    private Item getModeCheckbox(DetectionMode mode, DetectionMode current) {
        boolean active = (mode == current);
        switch (mode) {
            case DETECTION_LASER_RECEIVERS:
                return active ? Item.AREA_CONFIG_MOD_LASER_RECEIVERS_CHECKED : Item.AREA_CONFIG_MOD_LASER_RECEIVERS_UNCHECKED;
            case DETECTION_REDSTONE_SENSORS:
                return active ? Item.AREA_CONFIG_MOD_REDSTONE_SENSORS_CHECKED : Item.AREA_CONFIG_MOD_REDSTONE_SENSORS_UNCHECKED;
            case DETECTION_LOCKS:
                return active ? Item.AREA_CONFIG_MOD_LOCKS_CHECKED : Item.AREA_CONFIG_MOD_LOCKS_UNCHECKED;
            case DETECTION_PRESSURE_PLATES:
                return active ? Item.AREA_CONFIG_MOD_PRESSURE_PLATES_CHECKED : Item.AREA_CONFIG_MOD_PRESSURE_PLATES_UNCHECKED;
            case DETECTION_VICTORY_AREA:
                return active ? Item.AREA_CONFIG_MOD_VICTORY_AREA_CHECKED : Item.AREA_CONFIG_MOD_VICTORY_AREA_UNCHECKED;
            case DETECTION_TIME_SINCE_ACTIVATION:
                return active ? Item.AREA_CONFIG_MOD_TIME_SINCE_ACTIVATION_CHECKED : Item.AREA_CONFIG_MOD_TIME_SINCE_ACTIVATION_UNCHECKED;
            case DETECTION_BONUS:
                return active ? Item.AREA_CONFIG_MOD_BONUS_CHECKED : Item.AREA_CONFIG_MOD_BONUS_UNCHECKED;
            case DETECTION_BONUS_SERVER:
                return active ? Item.AREA_CONFIG_MOD_BONUS_SERVER_CHECKED : Item.AREA_CONFIG_MOD_BONUS_SERVER_UNCHECKED;
            case DETECTION_SPECIFIC_ACTIVABLE_COMPONENT:
                return active ? Item.AREA_CONFIG_MOD_SPECIFIC_ACTIVABLE_COMPONENT_CHECKED : Item.AREA_CONFIG_MOD_SPECIFIC_ACTIVABLE_COMPONENT_UNCHECKED;
            case NO_VICTORY:
                return active ? Item.AREA_CONFIG_MOD_NO_VICTORY_CHECKED : Item.AREA_CONFIG_MOD_NO_VICTORY_UNCHECKED;
            default:
                return Item.EMPTY;
        }
    }

    /**
     * The delete button appears only when the area has at least one victory area.
     */
    private Item getVictoryAreaDelete() {
        return area.getVictoryAreas().isEmpty() ? Item.EMPTY : Item.AREA_CONFIG_VICTORY_AREA_DELETE;
    }
}
