/*
 * Builds a component's settings menu from rows chosen by the interfaces the component implements,
 * so one component can get several rows, always in the order detection, cube, leaderboard, sync.
 * Plug-in items are laid out by getOpenableInventory, then getContents writes two plain named
 * stacks over the leaderboard row's placeholder slots. Clicks on plug-in items go to
 * onClick(Item), which either opens a sub-menu or calls ComponentController and redraws with
 * updateInventory. Clicks on the two plain stacks go to onClick(ItemStack), which recognises them
 * by equality with freshly built copies, so both must be built the same way from the leaderboard's
 * current state.
 */
package eu.jaltano.component.common.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.component.cubedistributor.CubeType;
import eu.jaltano.component.cubedistributor.form.CubeForms;
import eu.jaltano.component.cubedistributor.form.ICubeForm;
import eu.jaltano.component.leaderboard.Leaderboard;
import eu.jaltano.component.leaderboard.LeaderboardScope;
import eu.jaltano.component.leaderboard.inventory.LeaderboardTargetAreaInventory;
import eu.jaltano.component.sync.inventory.ComponentSyncsMenuInventory;
import eu.jaltano.component.sync.service.ComponentSyncService;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menu of a component's settings that its shortcut bar does not hold, one row per kind:
 * <ul>
 *     <li>a detection component: its current mode (opening the conditions menu) and the durations;</li>
 *     <li>a cube distributor: the kind of cube it dispenses and, for a laser cube, its colour;</li>
 *     <li>a leaderboard: its scope, its criterion and, when it ranks one area, that area's choice;</li>
 *     <li>a syncable component: its syncs.</li>
 * </ul>
 */
public class ComponentMenuInventory extends AOpenableInventory {

    /**
     * Row of the leaderboard settings: the first, since a leaderboard has no detection or cube row.
     */
    private static final int LEADERBOARD_ROW = 0;
    /**
     * Slots of the leaderboard scope and criterion stacks in their row.
     */
    private static final int LEADERBOARD_SCOPE_COLUMN = 0;
    private static final int LEADERBOARD_CRITERIA_COLUMN = 1;

    /**
     * Label of each detection mode a component can use.
     */
    private static final Map<DetectionMode, Item> MODE_LABELS = new EnumMap<>(DetectionMode.class);

    static {
        // onClick and contains test these labels with containsValue, so clicking any label here
        // opens the conditions menu, not only the label of the current mode.
        MODE_LABELS.put(DetectionMode.PERMANENTLY_ENABLED, Item.COMPONENT_MENU_MOD_PERMANENTLY_ENABLED);
        MODE_LABELS.put(DetectionMode.DETECTION_LASER_RECEIVERS, Item.COMPONENT_MENU_MOD_LASER_RECEIVERS);
        MODE_LABELS.put(DetectionMode.DETECTION_REDSTONE, Item.COMPONENT_MENU_MOD_REDSTONE);
        MODE_LABELS.put(DetectionMode.DETECTION_PLAYERS, Item.COMPONENT_MENU_MOD_PLAYERS);
        MODE_LABELS.put(DetectionMode.DETECTION_REDSTONE_SENSORS, Item.COMPONENT_MENU_MOD_REDSTONE_SENSORS);
        MODE_LABELS.put(DetectionMode.DETECTION_LOCKS, Item.COMPONENT_MENU_MOD_LOCKS);
        MODE_LABELS.put(DetectionMode.DETECTION_PRESSURE_PLATES, Item.COMPONENT_MENU_MOD_PRESSURE_PLATES);
        MODE_LABELS.put(DetectionMode.DETECTION_TIME_SINCE_ACTIVATION, Item.COMPONENT_MENU_MOD_TIME_SINCE_ACTIVATION);
        MODE_LABELS.put(DetectionMode.DETECTION_BONUS, Item.COMPONENT_MENU_MOD_BONUS);
        MODE_LABELS.put(DetectionMode.DETECTION_BONUS_SERVER, Item.COMPONENT_MENU_MOD_BONUS_SERVER);
        MODE_LABELS.put(DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT, Item.COMPONENT_MENU_MOD_SPECIFIC_ACTIVABLE_COMPONENT);
    }

    private final IComponent component;

    /**
     * @param player    the editor
     * @param component the component whose settings are shown
     */
    public ComponentMenuInventory(LEPlayer player, IComponent component) {
        super(player, "messages.component_menu_title");
        this.component = component;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        // Each matching kind adds its own row, so a component that is both a detection component
        // and syncable gets two rows.
        List<List<Item>> rows = new ArrayList<>();
        if (component instanceof IDetectionComponent detectionComponent) {
            List<Item> row = new ArrayList<>();
            // A mode that has no entry in MODE_LABELS shows as an empty slot rather than failing.
            row.add(MODE_LABELS.getOrDefault(detectionComponent.getDetectionMode(), Item.EMPTY));
            // A permanently enabled component has no durations button, so its row holds only the
            // mode label.
            if (detectionComponent.getDetectionMode() != DetectionMode.PERMANENTLY_ENABLED) {
                row.add(Item.COMPONENT_MENU_OPEN_DURATIONS);
            }
            rows.add(row);
        }
        if (component instanceof CubeDistributor distributor) {
            List<Item> row = new ArrayList<>();
            // Each cube type takes two slots, its label and then its checked or unchecked marker,
            // so n types fill slots 0 to 2n-1 before any colour entry.
            for (CubeType cubeType : CubeType.values()) {
                ICubeForm form = CubeForms.of(cubeType);
                row.add(form.menuLabelItem());
                row.add(cubeType == distributor.getCubeType() ? form.menuCheckedItem() : form.menuUncheckedItem());
            }
            ICubeForm currentForm = CubeForms.of(distributor.getCubeType());
            // Only a form that uses a colour adds a blank spacer and then its texture item, which
            // clicking changes.
            if (currentForm.usesColour()) {
                row.add(Item.EMPTY);
                row.add(currentForm.itemTexture(distributor));
            }
            rows.add(row);
        }
        if (component instanceof Leaderboard leaderboard) {
            List<Item> row = new ArrayList<>();
            // The scope and criterion stacks are put over these two slots by getContents.
            row.add(Item.EMPTY);
            row.add(Item.EMPTY);
            // Only a leaderboard ranking one area gets the third slot, the button that picks that
            // area.
            if (leaderboard.getScope() == LeaderboardScope.AREA) {
                row.add(Item.LEADERBOARD);
            }
            rows.add(row);
        }
        if (ComponentSyncService.getInstance().isSyncable(component)) {
            rows.add(List.of(Item.MAIN_SHORTCUTBAR_SYNC));
        }
        // Keeps at least one row in the returned list for a component that matches none of the
        // kinds.
        if (rows.isEmpty()) {
            rows.add(Collections.singletonList(Item.EMPTY));
        }
        return rows;
    }

    /**
     * Adds the leaderboard's scope and criterion stacks, which are not plug-in items.
     */
    @Override
    public ItemStack[] getContents() {
        // LEADERBOARD_ROW is 0, so rowStart is 0 and the scope and criterion stacks land in slots
        // 0 and 1, over the two EMPTY placeholders.
        ItemStack[] contents = super.getContents();
        if (component instanceof Leaderboard leaderboard) {
            int rowStart = LEADERBOARD_ROW * ROW_SIZE;
            contents[rowStart + LEADERBOARD_SCOPE_COLUMN] = buildScopeStack(leaderboard);
            contents[rowStart + LEADERBOARD_CRITERIA_COLUMN] = buildCriteriaStack(leaderboard);
        }
        return contents;
    }

    @Override
    public void onClick(Item item) {
        // The edit permission is checked once, before any item is dispatched, so a refused player
        // reaches neither a sub-menu nor a controller change.
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        // The type test is still needed, because contains accepts mode labels for a component of
        // any kind.
        if (MODE_LABELS.containsValue(item) && component instanceof IDetectionComponent detectionComponent) {
            player.getInventoryManager().openLEInventory(new ComponentConditionsMenuInventory(player, detectionComponent));
            return;
        }
        if (item == Item.COMPONENT_MENU_OPEN_DURATIONS && component instanceof IDetectionComponent detectionComponent) {
            // As in the conditions menu: with no player counted, no duration applies.
            if (detectionComponent.getDetectionMode() == DetectionMode.DETECTION_PLAYERS
                    && detectionComponent.getMin() == 0 && detectionComponent.getMax() == 0) {
                TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.durations_not_applicable_no_players");
            } else {
                player.getInventoryManager().openLEInventory(new DurationEditInventory(player, detectionComponent));
            }
            return;
        }
        // This button is only shown when the scope is AREA, and it opens the choice of the ranked
        // area.
        if (item == Item.LEADERBOARD && component instanceof Leaderboard leaderboard) {
            player.getInventoryManager().openLEInventory(new LeaderboardTargetAreaInventory(player, leaderboard));
            return;
        }
        if (item == Item.MAIN_SHORTCUTBAR_SYNC) {
            player.getInventoryManager().openLEInventory(new ComponentSyncsMenuInventory(player, component));
            return;
        }
        // Only a label or an unchecked marker switches the type; the checked marker of the current
        // type is not tested here, so clicking it changes nothing.
        if (component instanceof CubeDistributor distributor) {
            for (CubeType cubeType : CubeType.values()) {
                if (item == CubeForms.of(cubeType).menuLabelItem() || item == CubeForms.of(cubeType).menuUncheckedItem()) {
                    ComponentController.changeCubeType(player, distributor, cubeType);
                    // Redraws so the checked marker moves and the colour entry shows up or goes
                    // away for the new type.
                    updateInventory();
                    return;
                }
            }
            // Falls through to the colour check only when no cube type matched the clicked item.
            if (isCubeColorItem(distributor, item)) {
                ComponentController.changeCubeColor(player, distributor);
                updateInventory();
            }
        }
    }

    @Override
    public boolean contains(Item item) {
        // These items are accepted whatever the component's kind, and onClick then ignores them
        // when the kind does not fit.
        if (MODE_LABELS.containsValue(item) || item == Item.COMPONENT_MENU_OPEN_DURATIONS
                || item == Item.LEADERBOARD || item == Item.MAIN_SHORTCUTBAR_SYNC) {
            return true;
        }
        if (component instanceof CubeDistributor distributor) {
            for (CubeType cubeType : CubeType.values()) {
                ICubeForm form = CubeForms.of(cubeType);
                if (item == form.menuLabelItem() || item == form.menuCheckedItem() || item == form.menuUncheckedItem()) {
                    return true;
                }
            }
            // The colour entry is matched against the current type's texture for this distributor,
            // so only the texture now shown counts.
            return isCubeColorItem(distributor, item);
        }
        return false;
    }

    /**
     * @return true if the item is the colour entry shown for the distributor's laser cubes
     */
    private static boolean isCubeColorItem(CubeDistributor distributor, Item item) {
        // Uses the distributor's current cube type, so a form without colour never matches any
        // item.
        ICubeForm form = CubeForms.of(distributor.getCubeType());
        return form.usesColour() && item == form.itemTexture(distributor);
    }

    /**
     * Clicks on the leaderboard's scope and criterion stacks.
     */
    @Override
    public void onClick(ItemStack itemStack) {
        // Stack clicks only matter for a leaderboard, and they need the same edit permission as
        // item clicks.
        if (!(component instanceof Leaderboard leaderboard) || !checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        // The clicked stack is compared with stacks rebuilt from the current scope and criterion;
        // after a change, updateInventory shows new stacks that match the next comparison.
        if (itemStack.equals(buildScopeStack(leaderboard))) {
            ComponentController.toggleLeaderboardScope(player, leaderboard);
            updateInventory();
        } else if (itemStack.equals(buildCriteriaStack(leaderboard))) {
            ComponentController.nextLeaderboardCriteria(player, leaderboard);
            updateInventory();
        }
    }

    @Override
    public boolean contains(ItemStack itemStack) {
        // Checks for null first, because equals is called on the given stack.
        return itemStack != null && component instanceof Leaderboard leaderboard
                && (itemStack.equals(buildScopeStack(leaderboard)) || itemStack.equals(buildCriteriaStack(leaderboard)));
    }

    private ItemStack buildScopeStack(Leaderboard leaderboard) {
        // Shows the scope's enum constant name as it is, while the criterion beside it shows a
        // translated title.
        return buildStack(Material.COMPASS, "Scope: " + leaderboard.getScope().name(), NamedTextColor.YELLOW);
    }

    private ItemStack buildCriteriaStack(Leaderboard leaderboard) {
        // The label is the translated title of the current criterion, so it changes each time
        // nextLeaderboardCriteria moves to another criterion.
        return buildStack(Material.BOOK, TranslationUtils.getTranslation(leaderboard.getCriteria().getTitleTranslationKey()), NamedTextColor.GOLD);
    }

    private ItemStack buildStack(Material material, String label, NamedTextColor color) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        // If the material gives no item meta, the stack is returned without a display name.
        if (meta != null) {
            meta.displayName(Component.text(label).color(color));
            stack.setItemMeta(meta);
        }
        return stack;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Area getArea() {
        // The area is read from the component on each call rather than stored in this menu.
        return component.getArea();
    }

    @Override
    public InventoryType getType() {
        return InventoryType.COMPONENT_MENU;
    }
}
