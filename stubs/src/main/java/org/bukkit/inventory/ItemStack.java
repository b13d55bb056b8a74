// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A stack of items: a type, an amount and a meta. The meta is kept in memory
 * ({@link CraftMetaItem}); {@link #getItemMeta()} hands out copies and {@link #setItemMeta(ItemMeta)} stores one.
 * Two stacks are equal when their types, amounts and metas are (no meta counts as an empty one).
 */
public class ItemStack implements Cloneable, Serializable {

    private Material type;
    private int amount;
    private CraftMetaItem meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /**
     * @param damage the damage (data value)
     * @deprecated data values are damage since 1.13
     */
    @Deprecated
    public ItemStack(Material type, int amount, short damage) {
        this(type, amount);
        if (damage != 0) {
            setDurability(damage);
        }
    }

    /**
     * Copies the type, amount and meta of another stack.
     */
    public ItemStack(ItemStack stack) {
        this(stack.getType(), stack.getAmount());
        if (stack.meta != null) {
            this.meta = CraftMetaItem.forType(type, stack.meta);
        }
    }

    public Material getType() {
        return type;
    }

    /**
     * Changes the type; the meta becomes the kind the new type has, keeping what both kinds share.
     */
    public void setType(Material type) {
        this.type = type;
        if (meta != null) {
            meta = CraftMetaItem.forType(type, meta);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * @return the damage
     * @deprecated use {@link Damageable#getDamage()}
     */
    @Deprecated
    public short getDurability() {
        return meta == null ? 0 : (short) meta.getDamage();
    }

    /**
     * @param durability the damage
     * @deprecated use {@link Damageable#setDamage(int)}
     */
    @Deprecated
    public void setDurability(short durability) {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta instanceof Damageable damageable) {
            damageable.setDamage(durability);
            setItemMeta(itemMeta);
        }
    }

    /**
     * @return a copy of the meta (a new one when the item has none yet), or null for air
     */
    public ItemMeta getItemMeta() {
        return CraftMetaItem.forType(type, meta);
    }

    /**
     * Stores a copy of the meta, as the kind this item's type has.
     *
     * @param itemMeta the meta, or null to remove it
     * @return whether the meta could be set (not on air)
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        meta = CraftMetaItem.forType(type, (CraftMetaItem) itemMeta);
        return meta != null;
    }

    /**
     * @return the enchantments with their levels
     */
    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    /**
     * Adds the enchantment at any level, whatever the item.
     */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta itemMeta = getItemMeta();
        itemMeta.addEnchant(enchantment, level, true);
        setItemMeta(itemMeta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && type == other.type && amount == other.amount
                && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack clone = (ItemStack) super.clone();
            if (meta != null) {
                clone.meta = CraftMetaItem.forType(type, meta);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
