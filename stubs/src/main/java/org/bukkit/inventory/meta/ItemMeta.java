// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory.meta;

import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * The data of an item beyond its type and amount. An item hands out copies: changes apply once the meta is set back
 * on the item.
 */
public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    /**
     * Paper: sets the display name from a text component.
     */
    void displayName(net.kyori.adventure.text.Component displayName);

    boolean hasLore();

    /**
     * @return a copy of the lore, or null when there is none
     */
    List<String> getLore();

    void setLore(List<String> lore);

    /**
     * Paper: sets the lore from text components.
     */
    void lore(List<? extends net.kyori.adventure.text.Component> lore);

    /**
     * @return the values plug-ins keep on the item, live: changes apply once the meta is set back
     */
    org.bukkit.persistence.PersistentDataContainer getPersistentDataContainer();

    /**
     * @return the enchantments with their levels
     */
    Map<Enchantment, Integer> getEnchants();

    /**
     * @return whether the enchantments changed
     */
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    /**
     * @return whether the enchantment was there
     */
    boolean removeEnchant(Enchantment ench);

    void addItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    /**
     * @param data the custom model data, or null to remove it
     */
    void setCustomModelData(Integer data);

    /**
     * @return the attribute modifiers, or null when there are none
     */
    Multimap<Attribute, AttributeModifier> getAttributeModifiers();

    /**
     * @return whether the modifier was added
     */
    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    /**
     * Removes every modifier of the attribute.
     *
     * @return whether any was removed
     */
    boolean removeAttributeModifier(Attribute attribute);

    ItemMeta clone();
}
