/*
 * Builds the menu where a player chooses a detection component's detection mode and tunes the
 * settings that go with that mode. getOpenableInventory reads the component's current state and
 * lays out rows top to bottom: mode label and checkbox pairs, an optional target row, optional
 * range rows, empty padding up to six rows, and a durations button. onClick first checks the EDIT
 * permission. It then passes each recognised item either to ComponentController or to a newly
 * opened inventory. contains lists every item this menu reacts to or displays, and getComponent
 * and getArea expose the edited component and its area.
 */
package eu.jaltano.component.common.inventory;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.lasersender.LaserSender;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class ComponentConditionsMenuInventory extends AOpenableInventory {

    /**
     * The detection component shown and edited by this menu. It is read on every layout and click,
     * and it is also what getComponent and getArea return.
     */
    private final IDetectionComponent component;

    public ComponentConditionsMenuInventory(LEPlayer player, IDetectionComponent component) {
        // The parent receives the viewing player and a translation key for the menu title.
        super(player, "messages.component_conditions_menu_title");
        this.component = component;
    }

    /**
     * Each inner list is one row of the menu, filled from the left. Row order matters: the mode
     * grid comes first, then an optional spacer, the target row, the range rows, padding, and
     * finally the durations button in the last row.
     */
    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> content = new ArrayList<>();
        // Only these two component types offer the PERMANENTLY_ENABLED and DETECTION_REDSTONE
        // modes; every other detection component gets the nine remaining modes.
        boolean supportsRedstoneAndPermanentlyEnabledMods = this.component instanceof LaserSender || this.component instanceof LaserSolidifier;
        DetectionMode current = this.component.getDetectionMode();
        List<DetectionMode> modes = buildAvailableModes(supportsRedstoneAndPermanentlyEnabledMods);
        // Packs four modes per row, and each mode uses two slots (label, then checkbox), so a full
        // mode row holds eight items. With 11 modes the rows hold 4, 4 and 3 modes. With 9 modes
        // they hold 4, 4 and 1. Both cases give three mode rows.
        for (int i = 0; i < modes.size(); i += 4) {
            List<Item> row = new ArrayList<>();
            for (int j = i; j < Math.min(i + 4, modes.size()); j++) {
                DetectionMode mode = modes.get(j);
                row.add(getModeLabel(mode));
                row.add(getModeCheckbox(mode, current));
            }
            content.add(row);
        }
        // Rows needed below the mode rows; a spacer row is only added if everything still fits in 6 rows
        int targetRows = ((current.isRangeModificationCompatible()) ? 3 : ((current == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) ? 1 : 0));
        if (content.size() + 1 + targetRows <= 6) {
            content.add(Collections.singletonList(Item.EMPTY));
        }
        if (current == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
            List<Item> targetRow = new ArrayList<>();
            targetRow.add(Item.COMPONENT_MENU_CONDITIONS_OPEN_SELECTION);
            // A target id of -1 means no target is chosen, so the teleport button is replaced by
            // an empty slot. This keeps the inverted checkbox in the fourth column either way.
            targetRow.add(this.component.getTargetActivableComponentId() != -1 ? Item.COMPONENT_MENU_CONDITIONS_TELEPORT_TARGET : Item.EMPTY);
            targetRow.add(Item.EMPTY);
            targetRow.add(this.component.isTargetActivableInverted() ? Item.COMPONENT_MENU_CONDITIONS_INVERTED_CHECKED : Item.COMPONENT_MENU_CONDITIONS_INVERTED_UNCHECKED);
            content.add(targetRow);
        }
        // The three range rows use the same columns: the min controls and digits sit on the left,
        // an empty separator sits in the middle, and the max controls and digits sit on the right.
        if (current.isRangeModificationCompatible()) {
            int min = this.component.getMin();
            int max = this.component.getMax();
            int maxRangeValue = current.getMaxRangeValue();
            // A max equal to Integer.MAX_VALUE is treated as unbounded. In that case the
            // increase-max buttons are hidden, while the decrease-max buttons still show because
            // max is positive.
            boolean isInfinity = max == Integer.MAX_VALUE;
            List<Item> increaseRow = new ArrayList<>();
            // Both increase-min buttons disappear once min reaches the mode's maximum range value.
            // Their empty slots keep the max buttons in the fourth and fifth columns.
            increaseRow.add(min < maxRangeValue ? Item.COMPONENT_MENU_RANGE_INCREASE_MIN_10 : Item.EMPTY);
            increaseRow.add(min < maxRangeValue ? Item.COMPONENT_MENU_RANGE_INCREASE_MIN : Item.EMPTY);
            increaseRow.add(Item.EMPTY);
            increaseRow.add(isInfinity ? Item.EMPTY : Item.COMPONENT_MENU_RANGE_INCREASE_MAX);
            increaseRow.add(isInfinity ? Item.EMPTY : Item.COMPONENT_MENU_RANGE_INCREASE_MAX_10);
            content.add(increaseRow);
            // The digit items for min, an empty separator, then the digit items for max. How wide
            // this row is depends on how many items getNumberAsItems returns for each value.
            List<Item> digitRow = new ArrayList<>(getNumberAsItems(min, true));
            digitRow.add(Item.EMPTY);
            digitRow.addAll(getNumberAsItems(max, true));
            content.add(digitRow);
            List<Item> decreaseRow = new ArrayList<>();
            // At zero the matching decrease buttons are replaced with empty slots, so the menu
            // offers no step below zero for either bound.
            decreaseRow.add(min > 0 ? Item.COMPONENT_MENU_RANGE_DECREASE_MIN_10 : Item.EMPTY);
            decreaseRow.add(min > 0 ? Item.COMPONENT_MENU_RANGE_DECREASE_MIN : Item.EMPTY);
            decreaseRow.add(Item.EMPTY);
            decreaseRow.add(max > 0 ? Item.COMPONENT_MENU_RANGE_DECREASE_MAX : Item.EMPTY);
            decreaseRow.add(max > 0 ? Item.COMPONENT_MENU_RANGE_DECREASE_MAX_10 : Item.EMPTY);
            content.add(decreaseRow);
        }
        // Pads with one-slot empty rows until there are six rows. This puts the durations button
        // on the sixth row whenever fewer rows were built.
        while (content.size() < 6) {
            content.add(Collections.singletonList(Item.EMPTY));
        }
        // The durations button appears in every mode except PERMANENTLY_ENABLED.
        if (current != DetectionMode.PERMANENTLY_ENABLED) {
            // The row is copied into a new ArrayList because padding rows come from
            // Collections.singletonList, which rejects add. The copy is padded to eight items so
            // the button always lands at index 8. Example: a padding row [EMPTY] becomes eight
            // EMPTY items followed by the button. A five-item decrease row gets three EMPTY items
            // before the button.
            List<Item> lastRow = new ArrayList<>(content.get(content.size() - 1));
            while (lastRow.size() < 8) {
                lastRow.add(Item.EMPTY);
            }
            lastRow.add(Item.COMPONENT_MENU_OPEN_DURATIONS);
            content.set(content.size() - 1, lastRow);
        }
        return content;
    }

    @Override
    public void onClick(Item item) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINER, "ComponentConditionsMenuInventory.onClick");
        // If the EDIT permission check fails, the click is dropped before any item handling.
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        // Only the UNCHECKED checkbox of each mode changes the mode. Clicking a label, the already
        // checked box, or any other unlisted item matches no case and does nothing.
        switch (item) {
            case COMPONENT_MENU_MOD_PERMANENTLY_ENABLED_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.PERMANENTLY_ENABLED);
                break;
            case COMPONENT_MENU_MOD_LASER_RECEIVERS_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_LASER_RECEIVERS);
                break;
            case COMPONENT_MENU_MOD_REDSTONE_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_REDSTONE);
                break;
            case COMPONENT_MENU_MOD_PLAYERS_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_PLAYERS);
                break;
            case COMPONENT_MENU_MOD_REDSTONE_SENSORS_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_REDSTONE_SENSORS);
                break;
            case COMPONENT_MENU_MOD_LOCKS_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_LOCKS);
                break;
            case COMPONENT_MENU_MOD_PRESSURE_PLATES_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_PRESSURE_PLATES);
                break;
            case COMPONENT_MENU_MOD_TIME_SINCE_ACTIVATION_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_TIME_SINCE_ACTIVATION);
                break;
            case COMPONENT_MENU_MOD_BONUS_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_BONUS);
                break;
            case COMPONENT_MENU_MOD_BONUS_SERVER_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_BONUS_SERVER);
                break;
            case COMPONENT_MENU_MOD_SPECIFIC_ACTIVABLE_COMPONENT_UNCHECKED:
                ComponentController.changeMode(player, component, DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT);
                break;
            case COMPONENT_MENU_CONDITIONS_OPEN_SELECTION:
                // Opens the selection inventory for this component within its own area, replacing
                // this menu as the open inventory.
                player.getInventoryManager().openLEInventory(new ActivableTargetSelectionShortcutBarInventory(player, component, component.getArea(), false));
                break;
            // Both states of the inverted checkbox do the same thing, a toggle through the
            // controller, so the display state alone decides which item is shown.
            case COMPONENT_MENU_CONDITIONS_INVERTED_CHECKED:
            case COMPONENT_MENU_CONDITIONS_INVERTED_UNCHECKED:
                ComponentController.toggleTargetActivableInverted(player, component);
                break;
            case COMPONENT_MENU_CONDITIONS_TELEPORT_TARGET:
                ComponentController.teleportToTargetActivableComponent(player, component);
                break;
            case COMPONENT_MENU_RANGE_INCREASE_MIN:
                ComponentController.increaseMin(player, component);
                break;
            case COMPONENT_MENU_RANGE_INCREASE_MAX:
                ComponentController.increaseMax(player, component);
                break;
            case COMPONENT_MENU_RANGE_DECREASE_MIN:
                ComponentController.decreaseMin(player, component);
                break;
            case COMPONENT_MENU_RANGE_DECREASE_MAX:
                ComponentController.decreaseMax(player, component);
                break;
            case COMPONENT_MENU_RANGE_INCREASE_MIN_10:
                ComponentController.increaseMinBy10(player, component);
                break;
            case COMPONENT_MENU_RANGE_INCREASE_MAX_10:
                ComponentController.increaseMaxBy10(player, component);
                break;
            case COMPONENT_MENU_RANGE_DECREASE_MIN_10:
                ComponentController.decreaseMinBy10(player, component);
                break;
            case COMPONENT_MENU_RANGE_DECREASE_MAX_10:
                ComponentController.decreaseMaxBy10(player, component);
                break;
            case COMPONENT_MENU_OPEN_DURATIONS:
                // The mode and bounds are read again from the component at click time. In player
                // detection with min and max both 0, durations do not apply, so the player
                // receives a translated message and no inventory opens.
                if (this.component.getDetectionMode() == DetectionMode.DETECTION_PLAYERS && this.component.getMin() == 0 && this.component.getMax() == 0) {
                    TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.durations_not_applicable_no_players");
                } else {
                    player.getInventoryManager().openLEInventory(new DurationEditInventory(player, this.component));
                }
                break;
        }
    }

    @Override
    public boolean contains(Item item) {
        // Builds a fresh list on each call and searches it linearly. It covers mode labels, both
        // checkbox states for every mode, the target controls, all range buttons,
        // COMPONENT_MENU_INFINITY and the durations button.
        return new ArrayList<>(Arrays.asList(new Item[]{Item.COMPONENT_MENU_MOD_PERMANENTLY_ENABLED, Item.COMPONENT_MENU_MOD_PERMANENTLY_ENABLED_CHECKED, Item.COMPONENT_MENU_MOD_PERMANENTLY_ENABLED_UNCHECKED, Item.COMPONENT_MENU_MOD_LASER_RECEIVERS, Item.COMPONENT_MENU_MOD_LASER_RECEIVERS_CHECKED, Item.COMPONENT_MENU_MOD_LASER_RECEIVERS_UNCHECKED, Item.COMPONENT_MENU_MOD_REDSTONE, Item.COMPONENT_MENU_MOD_REDSTONE_CHECKED, Item.COMPONENT_MENU_MOD_REDSTONE_UNCHECKED, Item.COMPONENT_MENU_MOD_PLAYERS, Item.COMPONENT_MENU_MOD_PLAYERS_CHECKED, Item.COMPONENT_MENU_MOD_PLAYERS_UNCHECKED, Item.COMPONENT_MENU_MOD_REDSTONE_SENSORS, Item.COMPONENT_MENU_MOD_REDSTONE_SENSORS_CHECKED, Item.COMPONENT_MENU_MOD_REDSTONE_SENSORS_UNCHECKED, Item.COMPONENT_MENU_MOD_LOCKS, Item.COMPONENT_MENU_MOD_LOCKS_CHECKED, Item.COMPONENT_MENU_MOD_LOCKS_UNCHECKED, Item.COMPONENT_MENU_MOD_PRESSURE_PLATES, Item.COMPONENT_MENU_MOD_PRESSURE_PLATES_CHECKED, Item.COMPONENT_MENU_MOD_PRESSURE_PLATES_UNCHECKED, Item.COMPONENT_MENU_MOD_TIME_SINCE_ACTIVATION, Item.COMPONENT_MENU_MOD_TIME_SINCE_ACTIVATION_CHECKED, Item.COMPONENT_MENU_MOD_TIME_SINCE_ACTIVATION_UNCHECKED, Item.COMPONENT_MENU_MOD_BONUS, Item.COMPONENT_MENU_MOD_BONUS_CHECKED, Item.COMPONENT_MENU_MOD_BONUS_UNCHECKED, Item.COMPONENT_MENU_MOD_BONUS_SERVER, Item.COMPONENT_MENU_MOD_BONUS_SERVER_CHECKED, Item.COMPONENT_MENU_MOD_BONUS_SERVER_UNCHECKED, Item.COMPONENT_MENU_MOD_SPECIFIC_ACTIVABLE_COMPONENT, Item.COMPONENT_MENU_MOD_SPECIFIC_ACTIVABLE_COMPONENT_CHECKED, Item.COMPONENT_MENU_MOD_SPECIFIC_ACTIVABLE_COMPONENT_UNCHECKED, Item.COMPONENT_MENU_CONDITIONS_OPEN_SELECTION, Item.COMPONENT_MENU_CONDITIONS_INVERTED_CHECKED, Item.COMPONENT_MENU_CONDITIONS_INVERTED_UNCHECKED, Item.COMPONENT_MENU_CONDITIONS_TELEPORT_TARGET, Item.COMPONENT_MENU_RANGE_INCREASE_MIN, Item.COMPONENT_MENU_RANGE_INCREASE_MAX, Item.COMPONENT_MENU_RANGE_DECREASE_MIN, Item.COMPONENT_MENU_RANGE_DECREASE_MAX, Item.COMPONENT_MENU_RANGE_INCREASE_MIN_10, Item.COMPONENT_MENU_RANGE_INCREASE_MAX_10, Item.COMPONENT_MENU_RANGE_DECREASE_MIN_10, Item.COMPONENT_MENU_RANGE_DECREASE_MAX_10, Item.COMPONENT_MENU_INFINITY, Item.COMPONENT_MENU_OPEN_DURATIONS})).contains(item);
    }

    @Override
    public InventoryType getType() {
        // Identifies this menu as the component conditions menu.
        return InventoryType.COMPONENT_CONDITIONS_MENU;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Area getArea() {
        // The area is always taken from the component, so it follows the component rather than
        // being stored here.
        return component.getArea();
    }

    /**
     * The order of this list sets each mode's grid position in getOpenableInventory. Inserting
     * PERMANENTLY_ENABLED first and DETECTION_REDSTONE third shifts every later mode by up to two
     * positions, so the same mode can sit in different slots for different component types.
     */
    private List<DetectionMode> buildAvailableModes(boolean supportsRedstoneAndPermanentlyEnabled) {
        List<DetectionMode> modes = new ArrayList<>();
        if (supportsRedstoneAndPermanentlyEnabled) modes.add(DetectionMode.PERMANENTLY_ENABLED);
        modes.add(DetectionMode.DETECTION_LASER_RECEIVERS);
        if (supportsRedstoneAndPermanentlyEnabled) modes.add(DetectionMode.DETECTION_REDSTONE);
        modes.add(DetectionMode.DETECTION_PLAYERS);
        modes.add(DetectionMode.DETECTION_REDSTONE_SENSORS);
        modes.add(DetectionMode.DETECTION_LOCKS);
        modes.add(DetectionMode.DETECTION_PRESSURE_PLATES);
        modes.add(DetectionMode.DETECTION_TIME_SINCE_ACTIVATION);
        modes.add(DetectionMode.DETECTION_BONUS);
        modes.add(DetectionMode.DETECTION_BONUS_SERVER);
        modes.add(DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT);
        return modes;
    }

    /**
     * Maps a mode to its label item. Any mode without a case here, including one later added to
     * buildAvailableModes, shows as an empty slot.
     */
    private Item getModeLabel(DetectionMode mode) {
        switch (mode) {
            case PERMANENTLY_ENABLED:
                return Item.COMPONENT_MENU_MOD_PERMANENTLY_ENABLED;
            case DETECTION_LASER_RECEIVERS:
                return Item.COMPONENT_MENU_MOD_LASER_RECEIVERS;
            case DETECTION_REDSTONE:
                return Item.COMPONENT_MENU_MOD_REDSTONE;
            case DETECTION_PLAYERS:
                return Item.COMPONENT_MENU_MOD_PLAYERS;
            case DETECTION_REDSTONE_SENSORS:
                return Item.COMPONENT_MENU_MOD_REDSTONE_SENSORS;
            case DETECTION_LOCKS:
                return Item.COMPONENT_MENU_MOD_LOCKS;
            case DETECTION_PRESSURE_PLATES:
                return Item.COMPONENT_MENU_MOD_PRESSURE_PLATES;
            case DETECTION_TIME_SINCE_ACTIVATION:
                return Item.COMPONENT_MENU_MOD_TIME_SINCE_ACTIVATION;
            case DETECTION_BONUS:
                return Item.COMPONENT_MENU_MOD_BONUS;
            case DETECTION_BONUS_SERVER:
                return Item.COMPONENT_MENU_MOD_BONUS_SERVER;
            case DETECTION_SPECIFIC_ACTIVABLE_COMPONENT:
                return Item.COMPONENT_MENU_MOD_SPECIFIC_ACTIVABLE_COMPONENT;
            default:
                return Item.EMPTY;
        }
    }

    /**
     * The checked variant is returned only for the component's current mode, so exactly one
     * checkbox in the grid appears checked when that mode is listed. onClick reacts only to the
     * unchecked variants.
     */
    private Item getModeCheckbox(DetectionMode mode, DetectionMode current) {
        boolean active = (mode == current);
        switch (mode) {
            case PERMANENTLY_ENABLED:
                return active ? Item.COMPONENT_MENU_MOD_PERMANENTLY_ENABLED_CHECKED : Item.COMPONENT_MENU_MOD_PERMANENTLY_ENABLED_UNCHECKED;
            case DETECTION_LASER_RECEIVERS:
                return active ? Item.COMPONENT_MENU_MOD_LASER_RECEIVERS_CHECKED : Item.COMPONENT_MENU_MOD_LASER_RECEIVERS_UNCHECKED;
            case DETECTION_REDSTONE:
                return active ? Item.COMPONENT_MENU_MOD_REDSTONE_CHECKED : Item.COMPONENT_MENU_MOD_REDSTONE_UNCHECKED;
            case DETECTION_PLAYERS:
                return active ? Item.COMPONENT_MENU_MOD_PLAYERS_CHECKED : Item.COMPONENT_MENU_MOD_PLAYERS_UNCHECKED;
            case DETECTION_REDSTONE_SENSORS:
                return active ? Item.COMPONENT_MENU_MOD_REDSTONE_SENSORS_CHECKED : Item.COMPONENT_MENU_MOD_REDSTONE_SENSORS_UNCHECKED;
            case DETECTION_LOCKS:
                return active ? Item.COMPONENT_MENU_MOD_LOCKS_CHECKED : Item.COMPONENT_MENU_MOD_LOCKS_UNCHECKED;
            case DETECTION_PRESSURE_PLATES:
                return active ? Item.COMPONENT_MENU_MOD_PRESSURE_PLATES_CHECKED : Item.COMPONENT_MENU_MOD_PRESSURE_PLATES_UNCHECKED;
            case DETECTION_TIME_SINCE_ACTIVATION:
                return active ? Item.COMPONENT_MENU_MOD_TIME_SINCE_ACTIVATION_CHECKED : Item.COMPONENT_MENU_MOD_TIME_SINCE_ACTIVATION_UNCHECKED;
            case DETECTION_BONUS:
                return active ? Item.COMPONENT_MENU_MOD_BONUS_CHECKED : Item.COMPONENT_MENU_MOD_BONUS_UNCHECKED;
            case DETECTION_BONUS_SERVER:
                return active ? Item.COMPONENT_MENU_MOD_BONUS_SERVER_CHECKED : Item.COMPONENT_MENU_MOD_BONUS_SERVER_UNCHECKED;
            case DETECTION_SPECIFIC_ACTIVABLE_COMPONENT:
                return active ? Item.COMPONENT_MENU_MOD_SPECIFIC_ACTIVABLE_COMPONENT_CHECKED : Item.COMPONENT_MENU_MOD_SPECIFIC_ACTIVABLE_COMPONENT_UNCHECKED;
            default:
                return Item.EMPTY;
        }
    }

}
