/*
 * Holds one match from an item search, pairing the Item definition with the concrete ItemStack
 * found and the ItemSlot it was found in; the fields are final and only read back through the
 * getters.
 */
package fr.belbelia.itemlib.item.data;

import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Objects;

import org.bukkit.inventory.ItemStack;

public class FoundItemData {

    private final Item item;
    private final ItemStack itemStack;
    private final ItemSlot slot;

    public FoundItemData(Item item, ItemStack itemStack, ItemSlot slot) {
        this.item = item;
        this.itemStack = itemStack;
        this.slot = slot;
    }

    public Item getItem() {
        return item;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public ItemSlot getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FoundItemData that = (FoundItemData) o;
        // The ItemStack is left out of equality, so two results for the same item in the same slot
        // are equal even when their stacks differ in amount or meta.
        return Objects.equals(item, that.item) && Objects.equals(slot, that.slot);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal results land in the same hash
        // bucket.
        return Objects.hash(item, slot);
    }
}
