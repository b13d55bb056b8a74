// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.craftbukkit.inventory;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The server's in-memory item meta. Every item meta is {@link Damageable}; heads get a {@link CraftMetaSkull}.
 * Besides what {@link ItemMeta} shows, it keeps the item's other NBT tags ({@link #getCustomTags()}), as the
 * server does for tags it has no field for. Two metas are equal when they are of one kind and hold the same data.
 */
public class CraftMetaItem implements ItemMeta, Damageable, Serializable {

    private String displayName;
    private List<String> lore;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private final Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private Integer customModelData;
    private int damage;
    private final LinkedHashMultimap<Attribute, AttributeModifier> attributeModifiers = LinkedHashMultimap.create();
    private final Map<String, Object> customTags = new LinkedHashMap<>();

    /**
     * @param from the meta whose common data is copied, or null for an empty meta
     */
    protected CraftMetaItem(CraftMetaItem from) {
        if (from == null) {
            return;
        }
        displayName = from.displayName;
        lore = from.lore == null ? null : new ArrayList<>(from.lore);
        enchantments.putAll(from.enchantments);
        itemFlags.addAll(from.itemFlags);
        unbreakable = from.unbreakable;
        customModelData = from.customModelData;
        damage = from.damage;
        attributeModifiers.putAll(from.attributeModifiers);
        customTags.putAll(copyTags(from.customTags));
    }

    /**
     * Makes the meta an item of the type has, as a copy of another meta.
     *
     * @param type the item type
     * @param from the meta to copy, or null for an empty meta
     * @return the new meta, or null for air (which has none)
     */
    public static CraftMetaItem forType(Material type, CraftMetaItem from) {
        if (type == null || type.isAir()) {
            return null;
        }
        // Only player heads get their own meta class here, unlike the server, which has one for
        // many item types.
        if (type == Material.PLAYER_HEAD) {
            return new CraftMetaSkull(from);
        }
        return new CraftMetaItem(from);
    }

    /**
     * @return the item's other NBT tags, live: compounds are maps, lists are lists, numbers and strings are boxed
     */
    public Map<String, Object> getCustomTags() {
        return customTags;
    }

    /**
     * @param tags NBT tags as kept by {@link #getCustomTags()}
     * @return a deep copy of the tags
     */
    public static Map<String, Object> copyTags(Map<String, Object> tags) {
        Map<String, Object> copy = new LinkedHashMap<>();
        tags.forEach((key, value) -> copy.put(key, copyTag(value)));
        return copy;
    }

    /**
     * @param value an NBT tag as kept by {@link #getCustomTags()}
     * @return a deep copy of the tag
     */
    @SuppressWarnings("unchecked")
    public static Object copyTag(Object value) {
        if (value instanceof Map<?, ?> map) {
            return copyTags((Map<String, Object>) map);
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(element -> copy.add(copyTag(element)));
            return copy;
        }
        return value;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public void displayName(net.kyori.adventure.text.Component displayName) {
        this.displayName = displayName == null ? null
                : net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(displayName);
    }

    @Override
    public void lore(List<? extends net.kyori.adventure.text.Component> lore) {
        this.lore = lore == null ? null : lore.stream()
                .map(line -> net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(line))
                .collect(java.util.stream.Collectors.toCollection(ArrayList::new));
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        // The copy can be changed here; the server returns an immutable map.
        return new LinkedHashMap<>(enchantments);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored and any level is stored; the server refuses a level
        // outside the enchantment's range unless it is true.
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchantments.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        itemFlags.addAll(List.of(flags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(itemFlags);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        return attributeModifiers.isEmpty() ? null : LinkedHashMultimap.create(attributeModifiers);
    }

    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return attributeModifiers.put(attribute, modifier);
    }

    @Override
    public boolean removeAttributeModifier(Attribute attribute) {
        return !attributeModifiers.removeAll(attribute).isEmpty();
    }

    /**
     * The values are kept with the other tags, in the PublicBukkitValues compound, by "namespace:key".
     */
    @Override
    public org.bukkit.persistence.PersistentDataContainer getPersistentDataContainer() {
        return new org.bukkit.persistence.PersistentDataContainer() {
            @SuppressWarnings("unchecked")
            private Map<String, Object> values() {
                return (Map<String, Object>) customTags.computeIfAbsent("PublicBukkitValues", k -> new LinkedHashMap<String, Object>());
            }

            @Override
            public <P, C> void set(org.bukkit.NamespacedKey key, org.bukkit.persistence.PersistentDataType<P, C> type, C value) {
                // The value is stored as given here; the server stores the type's primitive form.
                values().put(key.toString(), value);
            }

            @Override
            public <P, C> C get(org.bukkit.NamespacedKey key, org.bukkit.persistence.PersistentDataType<P, C> type) {
                Object value = values().get(key.toString());
                // A stored value of another type gives null here; the server throws
                // IllegalArgumentException instead.
                return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
            }

            @Override
            public <P, C> boolean has(org.bukkit.NamespacedKey key, org.bukkit.persistence.PersistentDataType<P, C> type) {
                return get(key, type) != null;
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && o instanceof CraftMetaItem other
                && Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && enchantments.equals(other.enchantments) && itemFlags.equals(other.itemFlags)
                && unbreakable == other.unbreakable && Objects.equals(customModelData, other.customModelData)
                && damage == other.damage && attributeModifiers.equals(other.attributeModifiers)
                && customTags.equals(other.customTags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchantments, itemFlags, unbreakable, customModelData, damage,
                attributeModifiers, customTags);
    }

    @Override
    public CraftMetaItem clone() {
        return new CraftMetaItem(this);
    }
}
