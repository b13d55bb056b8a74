// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

/**
 * A human entity (a player), implemented by the host.
 */
public interface HumanEntity extends LivingEntity {

    org.bukkit.inventory.PlayerInventory getInventory();

    /**
     * Opens an inventory over the screen, closing the one open before.
     *
     * @return what the player sees
     */
    org.bukkit.inventory.InventoryView openInventory(org.bukkit.inventory.Inventory inventory);

    /**
     * Closes the inventory open over the screen, if any.
     */
    void closeInventory();

    org.bukkit.GameMode getGameMode();

    void setGameMode(org.bukkit.GameMode mode);
}
