/*
 * Holds the item slots known to the library, keyed by label and seeded at construction from the
 * slots the ItemLib configuration returns. Registration keeps the first slot seen for a label.
 * When that slot is a FetchableItemSlot, it also goes into a separate set, so both collections
 * stay in step. Label lookups return null for unknown labels, and the fetchable lookup also
 * returns null when the matching slot is not fetchable.
 */
package fr.belbelia.itemlib.item.event;

import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.ItemLibConfiguration;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ItemSlotManager {

    private Map<String, ItemSlot> itemSlotsPerLabel = new HashMap<>();
    private Set<FetchableItemSlot> fetchableSlots = new HashSet<>();
    private ItemLib itemLib;

    public ItemSlotManager(ItemLib itemLib) {
        this.itemLib = itemLib;
        // Must run after itemLib is assigned, since it reads the configuration through that field.
        registerDefaultItemSlots();
    }

    public Collection<ItemSlot> getItemSlots() {
        // Read-only view over the map's values, so slots registered later still appear in it.
        return Collections.unmodifiableCollection(itemSlotsPerLabel.values());
    }

    public Set<FetchableItemSlot> getFetchableItemSlots() {
        return Collections.unmodifiableSet(fetchableSlots);
    }

    public ItemSlot parseItemSlot(String itemSlotLabel) {
        return itemSlotsPerLabel.get(itemSlotLabel);
    }

    public FetchableItemSlot parseFetchableItemSlot(String itemSlotLabel) {
        ItemSlot itemSlot = parseItemSlot(itemSlotLabel);
        if (itemSlot == null) {
            return null;
        }
        if (!(itemSlot instanceof FetchableItemSlot)) {
            return null;
        }
        return (FetchableItemSlot)itemSlot;
    }

    private void registerDefaultItemSlots() {
        ItemLibConfiguration configuration = itemLib.getConfiguration();
        Set<ItemSlot> defaultItemSlots = configuration.getItemSlots();
        for (ItemSlot itemSlot : defaultItemSlots) {
            registerItemSlot(itemSlot);
        }
    }

    public void registerItemSlot(ItemSlot itemSlot) {
        String slotLabel = itemSlot.getLabel();
        // A repeated label is ignored outright, so a duplicate neither replaces the first slot nor
        // enters the fetchable set.
        if (itemSlotsPerLabel.containsKey(slotLabel)) {
            return;
        }
        itemSlotsPerLabel.put(slotLabel, itemSlot);
        if (itemSlot instanceof FetchableItemSlot) {
            fetchableSlots.add((FetchableItemSlot)itemSlot);
        }
    }
}
