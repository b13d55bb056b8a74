/*
 * Builds and handles the editing bar a player sees while working on one placed component.
 * getShortcutBar reads the component's type and current state (mirror present or not, detection
 * mode, min and max range, target) and returns an ordered list of Item buttons, padded with empty
 * slots and ending with a menu slot and a close slot. onClick first checks the EDIT permission and
 * that the player is still inside the component's area, then sends the clicked item to a
 * ComponentController call or opens another inventory. contains lists the buttons this bar answers
 * to. The component is fixed at construction, so each bar edits exactly one component.
 */
package eu.jaltano.component.common.inventory;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.exception.NotSameAreaException;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IColorableComponent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.component.cubepressureplate.CubePressurePlate;
import eu.jaltano.component.elevator.Elevator;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.laserreceiver.LaserReceiver;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.component.lasersolidifier.inventory.LaserSolidifierSenderSelectionShortcutBarInventory;
import eu.jaltano.component.lasersolidifier.inventory.LaserSolidifierTargetSendersMenuInventory;
import eu.jaltano.component.leaderboard.Leaderboard;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.component.lock.inventory.KeyChestCreationShortcutBarInventory;
import eu.jaltano.component.lock.inventory.KeyChestSelectorMenuInventory;
import eu.jaltano.component.lock.inventory.KeyChestTeleportationMenuInventory;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.mirrorchest.MirrorChest;
import eu.jaltano.component.mirrorchest.inventory.MirrorChestContentInventory;
import eu.jaltano.component.mirrorsupport.MirrorSupport;
import eu.jaltano.component.musicblock.MusicBlock;
import eu.jaltano.component.prism.Prism;
import eu.jaltano.component.redstonesensor.RedstoneSensor;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.CrossableMaterials;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.block.Block;

/**
 * One instance is bound to one component for its whole life; moving elsewhere opens a new
 * inventory object instead, such as MainShortcutBarInventory on close or ComponentMenuInventory
 * from the menu button.
 */
public class ComponentShortcutBarInventory extends AShortcutBarInventory {

    /**
     * Every action targets this object; onClick casts it to the concrete type that matches the
     * clicked button, and the cast throws ClassCastException if a button reaches a component of
     * another type, so the per-type layout in getShortcutBar is what keeps buttons and casts
     * matched.
     */
    private final IComponent component;
    /**
     * Read once here; getShortcutBar switches on this value, while onClick and the helpers test
     * the component object itself.
     */
    private final ComponentType componentType;

    public ComponentShortcutBarInventory(LEPlayer player, IComponent component) {
        // The parent constructor runs before either field below is assigned, so nothing it reaches
        // may rely on component or componentType.
        super(player);
        this.componentType = component.getComponentType();
        this.component = component;
        // Called last, once both fields hold their values.
        initRotationPreview();
    }

    /**
     * The list is rebuilt from the component's current state on every call, so a change made
     * through onClick (placing a mirror, switching detection mode, moving min or max) shows up in
     * different buttons the next time this is read.
     */
    @Override
    public ArrayList<Item> getShortcutBar() {
        ArrayList<Item> shortcutBar = new ArrayList<>();

        // Slots are filled left to right in the order items are added; onClick dispatches on the
        // item, not on its slot, so positions only shape the layout.
        switch (componentType) {
            case LASER_SENDER -> {
                // rotations
                shortcutBar.addAll(getRotations());
                // color looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_COLOR_LOOPER);
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
            }
            case LASER_RECEIVER -> {
                // rotations
                shortcutBar.addAll(getRotations());
                // color looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_COLOR_LOOPER);
                // Any color accepted toggle
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_ANY_COLOR_TOGGLE);
                // Let pass laser toggle
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_LET_PASS_LASER_TOGGLE);
            }
            // Both branches give six entries before the mod looper (four rotations, color looper
            // and retrieve, or five empty slots and place), so place or retrieve and the mod
            // looper keep the same slots whether or not a mirror is present, seven entries in all.
            case MIRROR_SUPPORT -> {
                IMirrorContainer mirrorSupport = (IMirrorContainer) this.component;
                if (mirrorSupport.hasMirrorCurrent()) {
                    // if the mirror support has a mirror
                    // rotations
                    shortcutBar.addAll(getRotations());
                    // color looper
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_COLOR_LOOPER);
                    // Retrieve mirror
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_RETRIEVE_MIRROR);
                } else {
                    // if the mirror support has no mirror
                    // empty slots
                    shortcutBar = addEmpty(shortcutBar, 5);
                    // Place mirror
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_PLACE_MIRROR);
                }
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
            }
            case CONCENTRATOR -> {
                // rotations
                shortcutBar.addAll(getRotations());
            }
            // With no mirror, an EMPTY takes the color looper's place so the place mirror button
            // lands in the same second slot that retrieve mirror uses when a mirror is present.
            case REFLECTING_SPHERE ->{
                IMirrorContainer reflectingSphere = (IMirrorContainer) this.component;
                if(reflectingSphere.hasMirrorCurrent()){
                    // color looper
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_COLOR_LOOPER);
                    // Retrieve mirror
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_RETRIEVE_MIRROR);
                } else {
                    // empty slots
                    shortcutBar.add(Item.EMPTY);
                    // Place mirror
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_PLACE_MIRROR);
                }
            }
            // Same two-slot layout as the reflecting sphere: EMPTY stands in for the color looper
            // while no mirror is held.
            case FILTERING_SPHERE ->{
                IMirrorContainer filteringSphere = (IMirrorContainer) this.component;
                if(filteringSphere.hasMirrorCurrent()){
                    // color looper
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_COLOR_LOOPER);
                    // Retrieve mirror
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_RETRIEVE_MIRROR);
                } else {
                    // empty slots
                    shortcutBar.add(Item.EMPTY);
                    // Place mirror
                    shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_PLACE_MIRROR);
                }
            }
            case ATTRACTION_REPULSION_SPHERE -> {
                // increase size
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_INCREASE_SPHERE_SIZE);
                // decrease size
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_DECREASE_SPHERE_SIZE);
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
            }
            case BURNABLE_BLOCK ->{
                // color looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_COLOR_LOOPER);
                // Select material menu
                shortcutBar.add(Item.SELECT_MATERIAL_MENU);
            }
            case MIRROR_CHEST -> {
                // Edit content
                shortcutBar.add(Item.MIRROR_CHEST_EDIT_CONTENT);
            }
            // getRangesOrTargetSelection returns four entries in either mode, so the mod looper
            // always sits in the fifth slot here.
            case REDSTONE_WINNER_BLOCK -> {
                // Ranges
                shortcutBar.addAll(getRangesOrTargetSelection(this.component));
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
            }
            // Four range or target entries, then the mod looper and the material menu, six entries
            // in all.
            case APPEARING_WINNER_BLOCK, DISAPPEARING_WINNER_BLOCK ->{
                // Ranges
                shortcutBar.addAll(getRangesOrTargetSelection(this.component));
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
                // Select material menu
                shortcutBar.add(Item.SELECT_MATERIAL_MENU);
            }
            case MUSIC_BLOCK -> {
                // Next song
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_NEXT_SONG);
                // Prev song
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_PREV_SONG);
                // toggle Loop
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_SONG_LOOP);
                // toggle stop on exit
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_SONG_STOPS_ON_PLAYER_EXIT);
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
            }
            // The EMPTY in the middle separates the keychest creation button from the teleport
            // menu button.
            case LOCK -> {
                // open keychest creation
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_ADD_KEYCHEST);
                // empty slot
                shortcutBar.add(Item.EMPTY);
                // open Teleport to keychest menu
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_TELEPORT_TO_KEYCHEST_MENU);
            }
            case KEY_CHEST -> {
                // open select key number
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_SELECT_KEY_NUMBER);
                // empty slot
                shortcutBar.add(Item.EMPTY);
                // teleport to lock
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_TELEPORT_TO_LOCK);
            }
            // Seven entries, the same count passed to addEmptyUntil below, so no padding is added
            // before the menu and close slots.
            case ELEVATOR -> {
                // Create floor
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_CREATE_FLOOR);
                // Go to Ground floor
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_GO_TO_GROUND_FLOOR);
                // Go to Previous floor
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_GO_TO_PREVIOUS_FLOOR);
                // Go to Next floor
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_GO_TO_NEXT_FLOOR);
                // Go to Top floor
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_GO_TO_TOP_FLOOR);
                // Create Call buttons for this elevator
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_CREATE_CALL_BUTTONS);
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
            }
            // These types add nothing here, so their bar is padding plus the two trailing slots;
            // only Prism and RedstoneSensor instances also lose the menu button below, while call
            // buttons and cube creation buttons keep it.
            case REDSTONE_SENSOR,PRISM,CALL_BUTTON,CUBE_CREATION_BUTTON -> {
                // no item
            }
            case BONUS ->{
                // rotations
                shortcutBar.addAll(getRotations());
            }
            case LEADERBOARD ->{
                // Decrease leaderboard lines
                shortcutBar.add(Item.LEADERBOARD_LINES_DECREASE);
                // Increase leaderboard lines
                shortcutBar.add(Item.LEADERBOARD_LINES_INCREASE);
            }
            // Four range or target entries, mod looper, then two sender buttons: seven entries,
            // filling every slot before the menu.
            case LASER_SOLIDIFIER ->{
                // Ranges
                shortcutBar.addAll(getRangesOrTargetSelection(this.component));
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
                // Open target lasersenders menu
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_SOLIDIFIER_TARGET_SENDERS);
                // Select lasersenders
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_SOLIDIFIER_SELECT_SENDERS);
            }
            // Four range or target entries, mod looper and the button creator, six entries in all.
            case CUBE_DISTRIBUTOR -> {
                // Ranges
                shortcutBar.addAll(getRangesOrTargetSelection(this.component));
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
                // Create cube creation buttons for this distributor
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_CREATE_CUBE_CREATION_BUTTONS);
            }
            case CUBE_PRESSURE_PLATE -> {
                // toggle activable by players
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_PRESSURE_PLATE_TOGGLE_ACTIVABLE_BY_PLAYERS);
            }
            case EMANCIPATION_GRID -> {
                // Mod looper
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER);
                // Toggle destroy portals
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DESTROY_PORTALS);
                // Toggle destroy cubes
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DESTROY_CUBES);
                // Toggle Teleport to area spawn
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_TP_TO_SPAWN);
                // Toggle Death
                shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DEATH);
            }
            // Any ComponentType without a case here makes this method throw, so a new component
            // type needs a case before its bar can be shown.
            default -> throw new UnsupportedOperationException();
        }

        // add empty slot until before close/menu section
        shortcutBar = addEmptyUntil(shortcutBar, 7);

        // if the component is a prism or redstone sensor
        if (this.component instanceof Prism || this.component instanceof RedstoneSensor) {
            // empty slot
            shortcutBar.add(Item.EMPTY);
        } else {
            // else add the open menu item
            // Menu
            shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_MENU);
        }

        // Close
        shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_CLOSE);

        // After the switch the list is padded by addEmptyUntil with 7, then gets the menu button
        // (or an EMPTY for Prism and RedstoneSensor instances) and always ends with the close
        // button; for example a laser sender adds four rotations, color and mode looper, six
        // entries, before that padding.
        return shortcutBar;
    }

    /**
     * Returns a new list each call, in the fixed order left, right, up, down, which is the order
     * these buttons appear on every rotatable bar.
     */
    private ArrayList<Item> getRotations() {
        return new ArrayList<>(Arrays.asList(
                Item.COMPONENT_SHORTCUTBAR_ROTATION_LEFT,
                Item.COMPONENT_SHORTCUTBAR_ROTATION_RIGHT,
                Item.COMPONENT_SHORTCUTBAR_ROTATION_UP,
                Item.COMPONENT_SHORTCUTBAR_ROTATION_DOWN
        ));
    }

    /**
     * Always returns four entries in the order decrease min, increase min, decrease max, increase
     * max; a button that cannot act at the current value becomes EMPTY instead of being dropped,
     * so the slots after it do not shift.
     */
    private ArrayList<Item> getRanges(IComponent component) {
        // The caller must pass a component that implements IDetectionComponent; the cast throws
        // otherwise.
        IDetectionComponent detectionComponent = (IDetectionComponent) component;
        DetectionMode current = detectionComponent.getDetectionMode();
        int maxRangeValue = current.getMaxRangeValue();
        // A max of Integer.MAX_VALUE is treated as an unbounded range, and in that state only the
        // increase-max button is hidden.
        boolean isInfinity = detectionComponent.getMax() == Integer.MAX_VALUE;
        ArrayList<Item> ranges = new ArrayList<>();
        int min = detectionComponent.getMin();
        int max = detectionComponent.getMax();
        // Example: with min 0, max 5 and a mode whose max range value is 10, the result is EMPTY,
        // increase min, decrease max, increase max; with min 10 the increase-min slot becomes
        // EMPTY as well.
        ranges.add(min <= 0 ? Item.EMPTY : Item.COMPONENT_SHORTCUTBAR_RANGE_DECREASE_MIN);
        ranges.add(min >= maxRangeValue ? Item.EMPTY : Item.COMPONENT_SHORTCUTBAR_RANGE_INCREASE_MIN);
        ranges.add(max <= 0 ? Item.EMPTY : Item.COMPONENT_SHORTCUTBAR_RANGE_DECREASE_MAX);
        // Increase max is hidden only at the unbounded value, never at the mode's max range value,
        // which bounds only the min buttons.
        ranges.add(isInfinity ? Item.EMPTY : Item.COMPONENT_SHORTCUTBAR_RANGE_INCREASE_MAX);
        return ranges;
    }

    /**
     * Picks what fills the four range slots on detection components: target controls in the
     * specific-activable-component mode, range buttons in every other mode.
     */
    private ArrayList<Item> getRangesOrTargetSelection(IComponent component) {
        IDetectionComponent detectionComponent = (IDetectionComponent) component;
        // Only this single mode switches to target selection; switching mode with the mod looper
        // therefore swaps the four slots on the next rebuild.
        if (detectionComponent.getDetectionMode() == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
            return getTargetSelectionItems(detectionComponent);
        } else {
            return getRanges(component);
        }
    }

    /**
     * Always returns four entries so it can replace getRanges without moving the buttons that
     * follow: open selection, the inverted state, teleport to target, and a trailing EMPTY.
     */
    private ArrayList<Item> getTargetSelectionItems(IDetectionComponent detectionComponent) {
        // The inverted button shows the checked or unchecked item depending on the current flag;
        // both map to the same toggle in onClick.
        ArrayList<Item> items = new ArrayList<>();
        // open target selection
        items.add(Item.COMPONENT_SHORTCUTBAR_OPEN_TARGET_SELECTION);
        // is inverted or not
        items.add(detectionComponent.isTargetActivableInverted()
                ? Item.COMPONENT_SHORTCUTBAR_INVERTED_CHECKED
                : Item.COMPONENT_SHORTCUTBAR_INVERTED_UNCHECKED);
        // teleport to target (if has one)
        items.add(detectionComponent.getTargetActivableComponentId() != -1
                ? Item.COMPONENT_SHORTCUTBAR_TELEPORT_TARGET
                : Item.EMPTY);
        // empty slot
        items.add(Item.EMPTY);
        // A target id of -1 means no target is set, which is why the teleport slot above is EMPTY
        // in that case.
        return items;
    }

    /**
     * Runs the action for one clicked button; every state change goes through ComponentController
     * or a new inventory, and this class keeps no state of its own besides the component.
     */
    @Override
    public void onClick(Item item) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINER, "LEComponentShortcutBarInventory.onClick");
        // On failure the method returns before any action and before refreshPreviewAfterRotation
        // runs.
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }

        // This is the component's area, reused below by the button-creation cases for their
        // activation check.
        Area area = component.getArea();
        // If the player has left the component's area, whatever was clicked is replaced by the
        // close button, so the player is sent back to the main bar instead of editing from
        // outside.
        if (!area.containsLocation(player.getBukkitPlayer().getLocation())) {
            item = Item.COMPONENT_SHORTCUTBAR_CLOSE;
        }

        // Each case casts the component to the type whose bar shows that button; the casts hold
        // only as long as getShortcutBar keeps each button on matching component types.
        switch (item) {
            case COMPONENT_SHORTCUTBAR_COLOR_LOOPER:
                ComponentController.changeColor(component.getArea(), (IColorableComponent) component, player);
                break;
            // Passes the negation of the current flag, so each click flips whether the receiver
            // accepts any color.
            case COMPONENT_SHORTCUTBAR_ANY_COLOR_TOGGLE: {
                LaserReceiver receiver = (LaserReceiver) component;
                ComponentController.setAnyColorAccepted(component.getArea(), receiver, player, !receiver.isAnyColorAccepted());
                break;
            }
            case COMPONENT_SHORTCUTBAR_RETRIEVE_MIRROR:
                ComponentController.removeMirror((IMirrorContainer) component, player);
                break;
            case COMPONENT_SHORTCUTBAR_PLACE_MIRROR:
                // A mirror placed from this bar always starts white; the color looper changes it
                // afterwards.
                ComponentController.placeMirror((IMirrorContainer) component, player, LasersColor.WHITE);
                break;
            case COMPONENT_SHORTCUTBAR_INCREASE_SPHERE_SIZE:
                ComponentController.modifySize(player, (GravitationalSphere) component, true);
                break;
            case COMPONENT_SHORTCUTBAR_DECREASE_SPHERE_SIZE:
                ComponentController.modifySize(player, (GravitationalSphere) component, false);
                break;
            case MIRROR_CHEST_EDIT_CONTENT:
                player.getInventoryManager().openLEInventory(new MirrorChestContentInventory(player, (MirrorChest) (component)));
                break;
            case COMPONENT_SHORTCUTBAR_NEXT_SONG:
                ComponentController.nextSong(player, (MusicBlock) component);
                break;
            case COMPONENT_SHORTCUTBAR_PREV_SONG:
                ComponentController.prevSong(player, (MusicBlock) component);
                break;
            case COMPONENT_SHORTCUTBAR_SONG_LOOP:
                ComponentController.toogleLoop(player, (MusicBlock) component);
                break;
            case COMPONENT_SHORTCUTBAR_SONG_STOPS_ON_PLAYER_EXIT:
                ComponentController.toogleStopOnExit(player, (MusicBlock) component);
                break;
            // The checks run in this order, so a component that is a detection component uses that
            // mode change even if it also matched a later type; a component matching none of the
            // three is left unchanged.
            case COMPONENT_SHORTCUTBAR_MOD_LOOPER:
                if (component instanceof IDetectionComponent) {
                    ComponentController.changeMode(player, (IDetectionComponent) component);
                } else if (component instanceof GravitationalSphere) {
                    ComponentController.changeMode(player, (GravitationalSphere) component);
                } else if (component instanceof MirrorSupport) {
                    ComponentController.changeMirrorSupportMode(player, (MirrorSupport) component);
                }
                break;
            // These four buttons only appear when getRanges showed them, that is, when the value
            // was not already at the limit tested there.
            case COMPONENT_SHORTCUTBAR_RANGE_INCREASE_MAX:
                ComponentController.increaseMax(player, (IDetectionComponent) component);
                break;
            case COMPONENT_SHORTCUTBAR_RANGE_DECREASE_MAX:
                ComponentController.decreaseMax(player, (IDetectionComponent) component);
                break;
            case COMPONENT_SHORTCUTBAR_RANGE_INCREASE_MIN:
                ComponentController.increaseMin(player, (IDetectionComponent) component);
                break;
            case COMPONENT_SHORTCUTBAR_RANGE_DECREASE_MIN:
                ComponentController.decreaseMin(player, (IDetectionComponent) component);
                break;
            case COMPONENT_SHORTCUTBAR_ROTATION_LEFT:
                ComponentController.rotate(player, (IRotatableComponent) component, RotationType.LEFT);
                break;
            case COMPONENT_SHORTCUTBAR_ROTATION_RIGHT:
                ComponentController.rotate(player, (IRotatableComponent) component, RotationType.RIGHT);
                break;
            case COMPONENT_SHORTCUTBAR_ROTATION_UP:
                ComponentController.rotate(player, (IRotatableComponent) component, RotationType.UP);
                break;
            case COMPONENT_SHORTCUTBAR_ROTATION_DOWN:
                ComponentController.rotate(player, (IRotatableComponent) component, RotationType.DOWN);
                break;
            // Opens the full menu for the same component, replacing this bar.
            case COMPONENT_SHORTCUTBAR_MENU:
                player.getInventoryManager().openLEInventory(new ComponentMenuInventory(player, component));
                break;
            // Also reached for any click made while the player stands outside the component's
            // area.
            case COMPONENT_SHORTCUTBAR_CLOSE:
                player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(player));
                break;
            case COMPONENT_SHORTCUTBAR_ADD_KEYCHEST:
                player.getInventoryManager().openLEInventory(new KeyChestCreationShortcutBarInventory(player, (Lock) component));
                break;
            case COMPONENT_SHORTCUTBAR_TELEPORT_TO_KEYCHEST_MENU:
                player.getInventoryManager().openLEInventory(new KeyChestTeleportationMenuInventory(player, (Lock) (component)));
                break;
            case COMPONENT_SHORTCUTBAR_SELECT_KEY_NUMBER:
                player.getInventoryManager().openLEInventory(new KeyChestSelectorMenuInventory(player, (LockKeyChest) (component)));
                break;
            case COMPONENT_SHORTCUTBAR_TELEPORT_TO_LOCK:
                // getLock returns an Optional and get throws NoSuchElementException when the key
                // chest has no lock, so this button relies on one being linked.
                player.teleportToNearestSafeLocation(((LockKeyChest) component).getLock().get().getComponentLocation());
                break;
            case COMPONENT_SHORTCUTBAR_CREATE_FLOOR:
                ComponentController.elevatorCreateFloor(player, (Elevator) component);
                break;
            // Each floor button asks the elevator for the index of its floor and then moves the
            // player there through the same goToFloor call; the four cases differ only in which
            // index they read.
            case COMPONENT_SHORTCUTBAR_GO_TO_GROUND_FLOOR: {
                Elevator elevator = (Elevator) component;
                int index1 = elevator.getGroundFloorIndex();
                ComponentController.goToFloor(player, elevator, index1);
                break;
            }
            case COMPONENT_SHORTCUTBAR_GO_TO_PREVIOUS_FLOOR: {
                Elevator elevator = (Elevator) component;
                int index2 = elevator.getPrevFloorIndex();
                ComponentController.goToFloor(player, elevator, index2);
                break;
            }
            case COMPONENT_SHORTCUTBAR_GO_TO_NEXT_FLOOR: {
                Elevator elevator = (Elevator) component;
                int index3 = elevator.getNextFloorIndex();
                ComponentController.goToFloor(player, elevator, index3);
                break;
            }
            case COMPONENT_SHORTCUTBAR_GO_TO_TOP_FLOOR: {
                Elevator elevator = (Elevator) component;
                int index4 = elevator.getTopFloorIndex();
                ComponentController.goToFloor(player, elevator, index4);
                break;
            }
            // Places a call button for this elevator on the block face the player is looking at;
            // each failed check returns early, which also skips refreshPreviewAfterRotation.
            case COMPONENT_SHORTCUTBAR_CREATE_CALL_BUTTONS: {
                if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
                    return;
                }
                Elevator elevator = (Elevator) component;
                Optional<Area> oPlayerArea = AreaQueryService.getInstance().findAndLoadAreaByLocation(player.getBukkitPlayer().getLocation());
                // The error is the same whether the player stands in no loaded area or the
                // component's area is not activated.
                if (oPlayerArea.isEmpty() || !area.isActivated()) {
                    TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new NoAreaFoundException());
                    return;
                }
                Area playerArea = oPlayerArea.get();
                // Areas are compared by identity, so this passes only when the query service
                // returns the same Area instance the elevator holds.
                if (playerArea != elevator.getArea()) {
                    TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new NotSameAreaException());
                    return;
                }
                // Looks up to 20 blocks along the line of sight, seeing through the non-selectable
                // materials; the last entry of the result is the block hit and the one before it
                // is the block in front of it.
                List<Block> blocks = player.getBukkitPlayer().getLastTwoTargetBlocks(CrossableMaterials.getInstance().getNotSelectableMaterials(), 20);
                // With fewer than two blocks no face can be derived, so the click ends without a
                // message.
                if (blocks.size() < 2) {
                    return;
                }
                // getFace on the hit block toward the block in front gives the face the player is
                // looking at; it is null when the two are not adjacent, and requireNonNull then
                // throws a NullPointerException.
                ComponentController.addComponentFromBlockFace(ComponentType.CALL_BUTTON, blocks.get(1), Objects.requireNonNull(blocks.get(1).getFace(blocks.get(0))), player, elevator);

                break;
            }
            // Same checks and block-face lookup as for call buttons, but places a cube creation
            // button linked to this distributor.
            case COMPONENT_SHORTCUTBAR_CREATE_CUBE_CREATION_BUTTONS: {
                if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
                    return;
                }
                CubeDistributor cubeDistributor = (CubeDistributor) component;
                Optional<Area> oPlayerArea = AreaQueryService.getInstance().findAndLoadAreaByLocation(player.getBukkitPlayer().getLocation());
                if (oPlayerArea.isEmpty() || !area.isActivated()) {
                    TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new NoAreaFoundException());
                    return;
                }
                Area playerArea = oPlayerArea.get();
                if (playerArea != cubeDistributor.getArea()) {
                    TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new NotSameAreaException());
                    return;
                }
                List<Block> blocks = player.getBukkitPlayer().getLastTwoTargetBlocks(CrossableMaterials.getInstance().getNotSelectableMaterials(), 20);
                if (blocks.size() < 2) {
                    return;
                }
                ComponentController.addComponentFromBlockFace(ComponentType.CUBE_CREATION_BUTTON, blocks.get(1), Objects.requireNonNull(blocks.get(1).getFace(blocks.get(0))), player, cubeDistributor);

                break;
            }
            case SELECT_MATERIAL_MENU:
                player.getInventoryManager().openLEInventory(new SelectMaterialInventory(player, component));
                break;
            case COMPONENT_SHORTCUTBAR_LET_PASS_LASER_TOGGLE: {
                LaserReceiver receiver = (LaserReceiver) component;
                ComponentController.toggleLetPassLaser(player, receiver);
                break;
            }
            case COMPONENT_SHORTCUTBAR_PRESSURE_PLATE_TOGGLE_ACTIVABLE_BY_PLAYERS:
                ComponentController.togglePressurePlateActivableByPlayers(player, (CubePressurePlate) component);

                break;
            case COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DESTROY_PORTALS:
                ComponentController.toggleEmancipationGridDestroyPortals(player, (EmancipationGrid) component);

                break;
            case COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DESTROY_CUBES:
                ComponentController.toggleEmancipationGridDestroyCubes(player, (EmancipationGrid) component);

                break;
            case COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_TP_TO_SPAWN:
                ComponentController.toggleEmancipationGridTeleportToAreaSpawn(player, (EmancipationGrid) component);

                break;
            case COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DEATH:
                ComponentController.toggleEmancipationGridDeath(player, (EmancipationGrid) component);

                break;
            case LEADERBOARD_LINES_INCREASE:
                ComponentController.increaseLeaderboardLines(player, (Leaderboard) component);
                break;
            case LEADERBOARD_LINES_DECREASE:
                ComponentController.decreaseLeaderboardLines(player, (Leaderboard) component);
                break;
            case COMPONENT_SHORTCUTBAR_SOLIDIFIER_TARGET_SENDERS:
                player.getInventoryManager().openLEInventory(new LaserSolidifierTargetSendersMenuInventory(player, (LaserSolidifier) component));
                break;
            case COMPONENT_SHORTCUTBAR_SOLIDIFIER_SELECT_SENDERS:
                player.getInventoryManager().openLEInventory(new LaserSolidifierSenderSelectionShortcutBarInventory(player, (LaserSolidifier) component));
                break;
            case COMPONENT_SHORTCUTBAR_OPEN_TARGET_SELECTION:
                // Opens a selection bar for this detection component with its area passed along,
                // replacing this bar.
                player.getInventoryManager().openLEInventory(new ActivableTargetSelectionShortcutBarInventory(player, (IDetectionComponent) component, component.getArea(), false));
                break;
            // Both visual states share one action: toggle the flag, after which the next rebuild
            // shows the other item.
            case COMPONENT_SHORTCUTBAR_INVERTED_UNCHECKED, COMPONENT_SHORTCUTBAR_INVERTED_CHECKED:
                ComponentController.toggleTargetActivableInverted(player, (IDetectionComponent) component);
                break;
            case COMPONENT_SHORTCUTBAR_TELEPORT_TARGET:
                ComponentController.teleportToTargetActivableComponent(player, (IDetectionComponent) component);
                break;
            // EMPTY and any other unhandled item do nothing here but still reach the preview
            // refresh below.
            default:
                break;
        }

        // Runs after every case that ends with break, including the forced close, and receives the
        // item actually handled rather than the one clicked; the early returns above never reach
        // it.
        refreshPreviewAfterRotation(item);
    }

    /**
     * Membership test for the buttons this bar handles; a new button must be added both to
     * getShortcutBar and to this list.
     */
    @Override
    public boolean contains(Item item) {
        // A new list is built on every call; every non-empty item that getShortcutBar can produce
        // appears here, and Item.EMPTY does not.
        return new ArrayList<>(Arrays.asList(
                Item.COMPONENT_SHORTCUTBAR_COLOR_LOOPER,
                Item.COMPONENT_SHORTCUTBAR_RETRIEVE_MIRROR,
                Item.COMPONENT_SHORTCUTBAR_PLACE_MIRROR,
                Item.COMPONENT_SHORTCUTBAR_INCREASE_SPHERE_SIZE,
                Item.COMPONENT_SHORTCUTBAR_DECREASE_SPHERE_SIZE,
                Item.MIRROR_CHEST_EDIT_CONTENT,
                Item.COMPONENT_SHORTCUTBAR_NEXT_SONG,
                Item.COMPONENT_SHORTCUTBAR_PREV_SONG,
                Item.COMPONENT_SHORTCUTBAR_SONG_LOOP,
                Item.COMPONENT_SHORTCUTBAR_SONG_STOPS_ON_PLAYER_EXIT,
                Item.COMPONENT_SHORTCUTBAR_MOD_LOOPER,
                Item.COMPONENT_SHORTCUTBAR_MENU,
                Item.COMPONENT_SHORTCUTBAR_RANGE_INCREASE_MIN,
                Item.COMPONENT_SHORTCUTBAR_RANGE_DECREASE_MIN,
                Item.COMPONENT_SHORTCUTBAR_RANGE_INCREASE_MAX,
                Item.COMPONENT_SHORTCUTBAR_RANGE_DECREASE_MAX,
                Item.COMPONENT_SHORTCUTBAR_ROTATION_LEFT,
                Item.COMPONENT_SHORTCUTBAR_ROTATION_RIGHT,
                Item.COMPONENT_SHORTCUTBAR_ROTATION_UP,
                Item.COMPONENT_SHORTCUTBAR_ROTATION_DOWN,
                Item.COMPONENT_SHORTCUTBAR_CLOSE,
                Item.COMPONENT_SHORTCUTBAR_ADD_KEYCHEST,
                Item.COMPONENT_SHORTCUTBAR_TELEPORT_TO_KEYCHEST_MENU,
                Item.COMPONENT_SHORTCUTBAR_SELECT_KEY_NUMBER,
                Item.COMPONENT_SHORTCUTBAR_TELEPORT_TO_LOCK,
                Item.COMPONENT_SHORTCUTBAR_CREATE_FLOOR,
                Item.COMPONENT_SHORTCUTBAR_GO_TO_GROUND_FLOOR,
                Item.COMPONENT_SHORTCUTBAR_GO_TO_PREVIOUS_FLOOR,
                Item.COMPONENT_SHORTCUTBAR_GO_TO_NEXT_FLOOR,
                Item.COMPONENT_SHORTCUTBAR_GO_TO_TOP_FLOOR,
                Item.COMPONENT_SHORTCUTBAR_CREATE_CALL_BUTTONS,
                Item.COMPONENT_SHORTCUTBAR_CREATE_CUBE_CREATION_BUTTONS,
                Item.COMPONENT_SHORTCUTBAR_ANY_COLOR_TOGGLE,
                Item.COMPONENT_SHORTCUTBAR_LET_PASS_LASER_TOGGLE,
                Item.SELECT_MATERIAL_MENU,
                Item.LEADERBOARD_LINES_INCREASE,
                Item.LEADERBOARD_LINES_DECREASE,
                Item.COMPONENT_SHORTCUTBAR_SOLIDIFIER_TARGET_SENDERS,
                Item.COMPONENT_SHORTCUTBAR_SOLIDIFIER_SELECT_SENDERS,
                Item.COMPONENT_SHORTCUTBAR_OPEN_TARGET_SELECTION,
                Item.COMPONENT_SHORTCUTBAR_INVERTED_CHECKED,
                Item.COMPONENT_SHORTCUTBAR_INVERTED_UNCHECKED,
                Item.COMPONENT_SHORTCUTBAR_TELEPORT_TARGET,
                Item.COMPONENT_SHORTCUTBAR_PRESSURE_PLATE_TOGGLE_ACTIVABLE_BY_PLAYERS,
                Item.COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DESTROY_PORTALS,
                Item.COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DESTROY_CUBES,
                Item.COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_TP_TO_SPAWN,
                Item.COMPONENT_SHORTCUTBAR_EMANCIPATION_GRID_TOGGLE_DEATH
        )).contains(item);
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Area getArea() {
        // Read from the component on each call rather than stored, so it follows whatever area the
        // component reports.
        return component.getArea();
    }

    @Override
    public InventoryType getType() {
        // Marks this inventory as the component shortcut bar, whichever component type it edits.
        return InventoryType.COMPONENT_SHORTCUTBAR;
    }

}
