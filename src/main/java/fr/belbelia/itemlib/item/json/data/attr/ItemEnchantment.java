package fr.belbelia.itemlib.item.json.data.attr;

import org.bukkit.enchantments.Enchantment;

/**
 * An enchantment an item carries, with its level (applied unsafely, so any level is kept).
 */
public class ItemEnchantment {
    private final Enchantment enchantment;
    /**
     * The level is stored as given with no range check, so zero, a negative level or one above the
     * enchantment's usual maximum is kept.
     */
    private final int level;

    /**
     * @param enchantment the enchantment
     * @param level       its level
     */
    public ItemEnchantment(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }

    /**
     * @return the enchantment
     */
    public Enchantment getEnchantment() {
        return enchantment;
    }

    /**
     * @return the enchantment level
     */
    public int getLevel() {
        return level;
    }
}
