/*
 * Lets the player choose whether a new sync couple between components A and B should also reach
 * the components already linked to them. Either button creates one unit sync per SyncType of the
 * stored preset and then returns to the main shortcut bar. The "yes" path still checks each unit
 * type on its own and uses propagation only for the types that have related syncs. The type
 * selector menu opens this inventory only when at least one unit type of the preset has related
 * syncs.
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
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Conditional inventory shown after choosing a SyncPreset when at least one
 * unit sync would require N-way propagation. Asks the player whether existing
 * components should inherit the new couple.
 */
public class SyncPropagationConfirmationInventory extends AOpenableInventory {

    /**
     * The pair and preset are fixed at construction, and both click paths read them.
     */
    private final IComponent componentA;
    private final IComponent componentB;
    private final SyncPreset preset;

    public SyncPropagationConfirmationInventory(LEPlayer player, IComponent componentA, IComponent componentB, SyncPreset preset) {
        super(player, "messages.sync.propagation_confirmation_title");
        this.componentA = componentA;
        this.componentB = componentB;
        this.preset = preset;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        // The first row holds the help item, and the second row holds the yes and no buttons with
        // an empty slot between them.
        List<List<Item>> inv = new ArrayList<>();
        inv.add(new ArrayList<>(Arrays.asList(Item.EMPTY, Item.HELP_AREA_CONFIRM)));
        inv.add(new ArrayList<>(Arrays.asList(Item.SYNC_PROPAGATE_YES, Item.EMPTY, Item.SYNC_PROPAGATE_NO)));
        return inv;
    }

    @Override
    public void onClick(Item item) {
        // Items other than the two buttons fall through and do nothing, so the inventory stays
        // open.
        switch (item) {
            case SYNC_PROPAGATE_YES:
                createAllSyncsWithPropagation();
                // Control moves to the main shortcut bar only after every unit sync has been
                // created.
                player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(player));
                break;
            case SYNC_PROPAGATE_NO:
                createAllSyncsWithoutPropagation();
                player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(player));
                break;
            default:
                break;
        }
    }

    /**
     * Looks up related syncs for each unit type of the preset separately. A type with no related
     * syncs gets a plain unit sync even on this path, so a preset with two types where only one
     * has relatives gets one plain sync and one propagated sync.
     */
    private void createAllSyncsWithPropagation() {
        ComponentSyncService service = ComponentSyncService.getInstance();
        Area area = componentA.getArea();
        for (SyncType unitType : preset.getUnitTypes()) {
            Map<Integer, ComponentSync> related = service.findRelatedSyncsForPropagation(componentA, componentB, unitType);
            if (related.isEmpty()) {
                ComponentSyncController.createUnitSync(player, componentA, componentB, unitType);
            } else {
                // The map keys are resolved as component ids in component A's area, and ids with
                // no component there are dropped. If every id is dropped, propagation still runs,
                // with an empty list.
                List<IComponent> relatedComponents = related.keySet().stream()
                    .map(area::getComponent)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
                ComponentSyncController.createUnitSyncWithPropagation(player, componentA, componentB, unitType, relatedComponents);
            }
        }
    }

    /**
     * Ignores any related syncs and links only A and B for each unit type of the preset.
     */
    private void createAllSyncsWithoutPropagation() {
        for (SyncType unitType : preset.getUnitTypes()) {
            ComponentSyncController.createUnitSync(player, componentA, componentB, unitType);
        }
    }

    @Override
    public boolean contains(Item item) {
        // Only the two buttons count as this inventory's items; the help and empty items do not.
        return Arrays.asList(Item.SYNC_PROPAGATE_YES, Item.SYNC_PROPAGATE_NO).contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.SYNC_PROPAGATION_CONFIRM;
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
        // The area comes from component A; component B's area is not consulted.
        return componentA.getArea();
    }
}
