// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory.meta;

/**
 * The meta of an item that wears out: it holds the damage taken.
 */
public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);
}
