// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

/**
 * The meta of a piece of armour.
 */
public interface ArmorMeta extends ItemMeta {

    /**
     * @param trim the trim, or null to remove it
     */
    void setTrim(ArmorTrim trim);
}
