// Stand-in Paper server: what a living entity wears and holds, kept in slots of an inventory.
package standin.server;

import java.util.function.ToIntFunction;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The equipment of a living entity: each equipment slot is a slot of an inventory (the player's own inventory, or
 * six slots of their own for other entities).
 */
public class StandInEntityEquipment implements EntityEquipment {

    private final Inventory slots;
    private final ToIntFunction<EquipmentSlot> index;

    /**
     * @param slots the inventory holding the items
     * @param index the inventory slot of each equipment slot
     */
    StandInEntityEquipment(Inventory slots, ToIntFunction<EquipmentSlot> index) {
        this.slots = slots;
        this.index = index;
    }

    /**
     * @return equipment in six slots of its own, in the order of {@link EquipmentSlot}
     */
    static StandInEntityEquipment ownSlots() {
        return new StandInEntityEquipment(new StandInInventory(null, EquipmentSlot.values().length, "Equipment"),
                Enum::ordinal);
    }

    /**
     * @return the item in the slot, or null
     */
    public ItemStack getItem(EquipmentSlot slot) {
        return slots.getItem(index.applyAsInt(slot));
    }

    /**
     * @param item the item put in the slot, null for none
     */
    public void setItem(EquipmentSlot slot, ItemStack item) {
        slots.setItem(index.applyAsInt(slot), item);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(EquipmentSlot.HEAD, helmet);
    }

    /**
     * @return the item worn on the head, or null
     */
    public ItemStack getHelmet() {
        return getItem(EquipmentSlot.HEAD);
    }
}
