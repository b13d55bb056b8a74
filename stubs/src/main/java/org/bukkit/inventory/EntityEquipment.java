// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory;

/**
 * The items worn or held by a living entity, implemented by the host.
 */
public interface EntityEquipment {

    void setHelmet(ItemStack helmet);
}
