/*
 * Shows which SyncPresets can be applied to the pair A and B, then applies the one the player
 * clicks. The menu has three rows: clickable items for the presets the service reports as
 * available, one placeholder for each other preset, and a back button. A click is turned back into
 * a preset through the reverse map. If any unit type of that preset already has related syncs, the
 * propagation confirmation inventory opens; otherwise one unit sync per type is created at once
 * and the main shortcut bar opens.
 */
package eu.jaltano.component.sync.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.ComponentSync;
import eu.jaltano.component.sync.SyncPreset;
import eu.jaltano.component.sync.SyncType;
import eu.jaltano.component.sync.controller.ComponentSyncController;
import eu.jaltano.component.sync.service.ComponentSyncService;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Inventory picking a SyncPreset to apply to a component couple.
 */
public class SyncTypeSelectorMenuInventory extends AOpenableInventory {

    /**
     * Two lookups between presets and their menu items: the forward one fills the first row, and
     * the reverse one decodes clicks.
     */
    private static final Map<SyncPreset, Item> PRESET_TO_ITEM = new EnumMap<>(SyncPreset.class);
    private static final Map<Item, SyncPreset> ITEM_TO_PRESET = new EnumMap<>(Item.class);

    static {
        PRESET_TO_ITEM.put(SyncPreset.ROTATION_HORIZONTAL, Item.SYNC_PRESET_ROTATION_HORIZONTAL);
        PRESET_TO_ITEM.put(SyncPreset.ROTATION_VERTICAL, Item.SYNC_PRESET_ROTATION_VERTICAL);
        PRESET_TO_ITEM.put(SyncPreset.ROTATION_ALL, Item.SYNC_PRESET_ROTATION_ALL);
        PRESET_TO_ITEM.put(SyncPreset.MIRROR, Item.SYNC_PRESET_MIRROR);
        PRESET_TO_ITEM.put(SyncPreset.MIRROR_AND_ROTATION_ALL, Item.SYNC_PRESET_MIRROR_AND_ROTATION_ALL);
        PRESET_TO_ITEM.put(SyncPreset.SIZE, Item.SYNC_PRESET_SIZE);
        // The reverse map is built from the forward one, so a preset added to the forward map is
        // also decoded on click.
        PRESET_TO_ITEM.forEach((k, v) -> ITEM_TO_PRESET.put(v, k));
    }

    private final IComponent componentA;
    private final IComponent componentB;

    public SyncTypeSelectorMenuInventory(LEPlayer player, IComponent componentA, IComponent componentB) {
        super(player, "messages.sync.type_selector_title");
        this.componentA = componentA;
        this.componentB = componentB;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        // Both lists are requested again each time the layout is built, so the menu reflects the
        // pair's current syncs.
        ComponentSyncService service = ComponentSyncService.getInstance();
        List<SyncPreset> availablePresets = service.getAvailablePresets(componentA, componentB);
        List<SyncType> compatibleUnitTypes = service.getCompatibleUnitTypes(componentA, componentB);

        List<Item> row1 = new ArrayList<>();
        List<Item> row2 = new ArrayList<>();
        // Walks the presets in enum order, placing each in exactly one of the first two rows. For
        // example, if four presets are available, row one holds their four items and row two holds
        // one placeholder for each remaining preset.
        for (SyncPreset preset : SyncPreset.values()) {
            if (availablePresets.contains(preset)) {
                row1.add(PRESET_TO_ITEM.get(preset));
            } else if (compatibleUnitTypes.containsAll(preset.getUnitTypes())) {
                row2.add(Item.SYNC_PRESET_ALREADY_SYNCED);
            } else {
                row2.add(Item.SYNC_PRESET_INCOMPATIBLE);
            }
        }

        // The back button goes after the padding that addEmptyUntil builds with a limit of 8.
        List<Item> row3 = addEmptyUntil(new ArrayList<>(), 8);
        row3.add(Item.COMPONENT_SYNCS_BACK);

        return List.of(row1, row2, row3);
    }

    @Override
    public void onClick(Item item) {
        // Placeholders and the back button have no preset, so they take this branch; only the back
        // button does anything there.
        SyncPreset preset = ITEM_TO_PRESET.get(item);
        if (preset == null) {
            if (item == Item.COMPONENT_SYNCS_BACK) {
                // Back returns to the sync creation bar for component A alone.
                player.getInventoryManager().openLEInventory(new SyncCreationShortcutBarInventory(player, componentA));
            }
            return;
        }

        // Stops at the first unit type that has related syncs, so later types are not queried.
        boolean anyNway = preset.getUnitTypes().stream().anyMatch(unitType -> {
            Map<Integer, ComponentSync> related = ComponentSyncService.getInstance()
                .findRelatedSyncsForPropagation(componentA, componentB, unitType);
            return !related.isEmpty();
        });

        if (anyNway) {
            player.getInventoryManager().openLEInventory(
                new SyncPropagationConfirmationInventory(player, componentA, componentB, preset));
        } else {
            // No type has relatives, so each type is linked directly between A and B without
            // asking the player.
            for (SyncType unitType : preset.getUnitTypes()) {
                ComponentSyncController.createUnitSync(player, componentA, componentB, unitType);
            }
            player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(player));
        }
    }

    @Override
    public boolean contains(Item item) {
        // The already-synced and incompatible placeholders are not listed here.
        return Arrays.asList(
            Item.SYNC_PRESET_ROTATION_HORIZONTAL,
            Item.SYNC_PRESET_ROTATION_VERTICAL,
            Item.SYNC_PRESET_ROTATION_ALL,
            Item.SYNC_PRESET_MIRROR,
            Item.SYNC_PRESET_MIRROR_AND_ROTATION_ALL,
            Item.SYNC_PRESET_SIZE,
            Item.COMPONENT_SYNCS_BACK
        ).contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.SYNC_TYPE_SELECTOR;
    }

    @Override
    public IComponent getComponent() {
        return componentA;
    }

    /**
     * @return the second component of the pair, edited too
     */
    public IComponent getComponentB() {
        return componentB;
    }

    @Override
    public Area getArea() {
        return componentA.getArea();
    }
}
