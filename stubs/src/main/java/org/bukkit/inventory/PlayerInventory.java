// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory;

/**
 * A player's inventory: storage (hotbar first), armour and off hand, implemented by the host.
 */
public interface PlayerInventory extends Inventory {

    /**
     * @return boots, leggings, chestplate and helmet, null where none is worn
     */
    ItemStack[] getArmorContents();

    /**
     * @return the extra slots (the off hand)
     */
    ItemStack[] getExtraContents();

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();

    /**
     * @return the selected hotbar slot, 0 to 8
     */
    int getHeldItemSlot();

    /**
     * @param slot the hotbar slot (0 to 8) the player holds from now on
     */
    void setHeldItemSlot(int slot);

    /**
     * @param item what the player holds in the main hand from now on, null for nothing
     */
    void setItemInMainHand(ItemStack item);
}
