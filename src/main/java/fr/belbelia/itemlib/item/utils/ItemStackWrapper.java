package fr.belbelia.itemlib.item.utils;

import com.google.common.collect.Multimap;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTCompound;

import fr.belbelia.itemlib.item.json.data.attr.ItemTrim;
import fr.belbelia.itemlib.item.json.data.attr.durability.IItemDurability;
import fr.belbelia.itemlib.nmsversion.VersionResolver;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * An ItemStack subclass with fluent setters that delegate to ItemStackUtils on this instance. Most
 * of them return this for chaining, and they change this stack in place.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class ItemStackWrapper extends ItemStack {

    public ItemStackWrapper(Material material, int amount) {
        super(material, amount);
    }

    public ItemStackWrapper(Material material) {
        super(material);
    }

    public ItemStackWrapper(ItemStack item) {
        super(item);
    }

    public ItemStackWrapper(UUID playerUUID) {
        // Copies the skull built for the UUID into this instance. The version-specific code in
        // VersionResolver chooses how that skull is made.
        super(ItemStackUtils.getPlayerSkull(playerUUID));
    }

    /**
     * Instantiates an ItemStackWrapper from the supplied custom head URL or texture
     *
     * @param textureURL The texture to set from
     * @return The created ItemStackWrapper
     */
    public static ItemStackWrapper fromCustomHeadTexture(String textureURL) {
        // The skull is built first and then copied into a new wrapper through the ItemStack copy
        // constructor.
        return new ItemStackWrapper(ItemStackUtils.getCustomHead(textureURL));
    }

    /**
     * Creates an ItemStack from a given Material name.
     *
     * @param materialName The name of the bukkit Material
     * @param dataValue    the data value to set to the ItemStack
     * @return the created {@link ItemStackWrapper}
     */
    public static ItemStackWrapper fromMaterialName(String materialName, Integer dataValue) {
        // dataValue is passed to the version layer unchanged, including null.
        return new ItemStackWrapper(VersionResolver.getNms().getItemStack(materialName, dataValue));
    }

    /**
     * Instantiates an ItemStackWrapper from the supplied NBT as a String.
     *
     * @param nbt The NBT to set to the ItemStackWrapper
     * @return The resulting ItemStackWrapper
     */
    public static ItemStackWrapper fromNBT(String nbt) {
        return new ItemStackWrapper(ItemStackUtils.getFromNBTStr(nbt));
    }

    /**
     * Sets a raw Json String to the ItemLib container on a given ItemStack, overwriting current content
     *
     * @param nbtTags The NBT as a raw String
     */
    public void setItemLibCustomTagsFromJsonString(ItemStack itemStack, String nbtTags) {
        // The itemStack parameter is ignored. The tags are always written to this wrapper.
        ItemStackUtils.setItemLibCustomTagsFromJsonString(this, nbtTags);
    }

    /**
     * Returns the ItemLib technical name of an ItemStack
     *
     * @return The technical name of the Item
     */
    public String getItemLibTechnicalName() {
        return ItemStackUtils.getItemLibTechnicalName(this);
    }

    /**
     * Sets the Technical name onto toe given ItemStack
     *
     * @param technicalName The TechnicalName to set
     */
    public void setItemLibTechnicalName(String technicalName) {
        ItemStackUtils.setItemLibTechnicalName(this, technicalName);
    }

    /**
     * Returns the itemstack's NBT as a String
     *
     * @return The itemstack's NBT as a String
     */
    public String toNBTStr() {
        return ItemStackUtils.toNBTStr(this);
    }

    /**
     * Returns a clone of the item with a given amount
     *
     * @param amount The amount to set
     * @return The item with the amount defined
     */
    @SuppressWarnings("unused")
    public ItemStackWrapper setCount(int amount) {
        // Works on a copy, so this item's amount stays the same. This differs from give(Player,
        // int), which changes this item.
        ItemStackWrapper clone = new ItemStackWrapper(this.clone());
        clone.setAmount(amount);
        return clone;
    }

    /**
     * Adds an enchantment through the item meta
     *
     * @param enchant The enchant to add
     * @param level   The enchant level
     */
    public ItemStackWrapper addEnchant(Enchantment enchant, int level) {
        // A level of 0 removes the enchantment instead of adding it.
        ItemStackUtils.addEnchant(this, enchant, level);
        return this;
    }

    /**
     * Adds an enchantment unsafely. This mean you can put anything even anti-enchantments
     *
     * @param enchant The enchant to add
     * @param level   The enchant level
     */
    public ItemStackWrapper addUnsafeEnchant(Enchantment enchant, int level) {
        ItemStackUtils.addUnsafeEnchant(this, enchant, level);
        return this;
    }

    /**
     * Sets the item name
     *
     * @param name The name to set
     */
    public ItemStackWrapper setName(String name) {
        ItemStackUtils.setName(this, name);
        return this;
    }

    /**
     * Sets the lore
     *
     * @param lore The lore lines to set
     */
    public ItemStackWrapper setLore(String... lore) {
        ItemStackUtils.setLore(this, lore);
        return this;
    }

    /**
     * Add a line to the item lore
     *
     * @param line line to add
     */
    public ItemStackWrapper addLore(String line) {
        ItemStackUtils.addLore(this, line);
        return this;
    }

    /**
     * Add a collection of strings to the item's lore
     *
     * @param lines Lines to add as iterable
     */
    public ItemStackWrapper addLore(Iterable<String> lines) {
        ItemStackUtils.addLore(this, lines);
        return this;
    }


    /**
     * Sets the remaining durability. Once the item has no durability, it will break
     *
     * @param durability Durability to set
     */
    public ItemStackWrapper setDurability(int durability) {
        // The value is raw remaining durability. Modern versions store max minus this as damage.
        ItemStackUtils.setDurability(this, durability);
        return this;
    }

    /**
     * Sets the remaining durability with modifiers like percentage. Once the item has no durability, it will break
     *
     * @param durability Durability to set
     */
    public ItemStackWrapper setDurability(IItemDurability durability) {
        ItemStackUtils.setDurability(this, durability);
        return this;
    }

    /**
     * Sets a custom head texture on the item
     *
     * @param texture {@link ItemStackUtils#setCustomHead(ItemStack, String)}
     */
    public void setCustomHead(String texture) {
        // Returns void, unlike most setters here, so it cannot be chained.
        ItemStackUtils.setCustomHead(this, texture);
    }

    /**
     * Adds an attribute modifier
     *
     * @param attribute The attribute type
     * @param modifier  The attribute instance
     */
    public ItemStackWrapper addAttribute(Attribute attribute, AttributeModifier modifier) {
        ItemStackUtils.addAttribute(this, attribute, modifier);
        return this;
    }

    /**
     * Adds an attribute modifier
     *
     * @param attribute The attribute type
     * @param amount    The amount of modifier to set
     * @param operation The item's operation
     */
    public ItemStackWrapper addAttribute(Attribute attribute, double amount, AttributeModifier.Operation operation) {
        ItemStackUtils.addAttribute(this, attribute, amount, operation);
        return this;
    }

    /**
     * Adds an attribute modifier
     *
     * @param attribute The attribute type
     * @param amount    The amount of modifier to set
     * @param operation The item's operation
     * @param slot      The item's equipment slot
     */
    public ItemStackWrapper addAttribute(Attribute attribute, double amount, AttributeModifier.Operation operation, EquipmentSlot slot) {
        ItemStackUtils.addAttribute(this, attribute, amount, operation, slot);
        return this;
    }

    /**
     * Removes an attribute
     *
     * @param attribute The attribute type
     */
    public ItemStackWrapper removeAttribute(Attribute attribute) {
        ItemStackUtils.removeAttribute(this, attribute);
        return this;
    }

    /**
     * Gets the attribute Multimap
     *
     * @return the attribute Multimap
     */
    public Multimap<Attribute, AttributeModifier> getAttributes() {
        return ItemStackUtils.getAttributes(this);
    }

    /**
     * Add Item flags
     *
     * @param flags flags to add
     */
    public ItemStackWrapper addItemFlags(ItemFlag... flags) {
        ItemStackUtils.addItemFlags(this, flags);
        return this;
    }

    /**
     * Add damage to the item
     *
     * @param damage damage to add
     */
    public ItemStackWrapper addDamage(int damage) {
        // The damage is added to the current damage without a bound. Modern versions throw when
        // the meta is not Damageable.
        ItemStackUtils.damage(this, damage);
        return this;
    }

    /**
     * Give the item to a player, or drop on the ground if full
     *
     * @param player player to give item
     */
    public void give(Player player) {
        ItemStackUtils.give(player, this);
    }

    /**
     * Give the item to a player, or drop on the ground if full
     *
     * @param player player to give item
     * @param amount Amount to give
     */
    public void give(Player player, int amount) {
        // This sets the amount on this item itself, which stays changed after the call. Amounts
        // above the max stack size are not split here, unlike ItemStackUtils.give(Player,
        // ItemStack, int).
        setAmount(amount);
        ItemStackUtils.give(player, this);
    }

    /**
     * Sets the CustomModelData of the item
     *
     * @param customModelData customModelData id
     */
    public ItemStackWrapper setCustomModelData(int customModelData) {
        ItemStackUtils.setCustomModelData(this, customModelData);
        return this;
    }

    /**
     * Sets the item trim on an item
     *
     * @param itemTrim The item trim to set
     */
    public ItemStackWrapper setItemTrim(ItemTrim itemTrim) {
        // Only the material and pattern strings are passed on. Their meaning is left to the
        // version layer.
        ItemStackUtils.setItemTrim(this, itemTrim.getMaterial(), itemTrim.getPattern());
        return this;
    }

    /**
     * Makes the item unbreakable or not
     *
     * @param unbreakable Boolean true if the item should be unbreakable or false to make it breakable again
     * @return The edited {@link ItemStackWrapper}
     */
    public ItemStackWrapper setUnbreakable(boolean unbreakable) {
        ItemStackUtils.setUnbreakable(this, unbreakable);
        return this;
    }

    /**
     * Compares two items to check if they have the same passed traits
     *
     * @param other  The other item to compare to
     * @param traits The traits to compare
     * @return If both items have the same traits
     */
    public boolean compare(ItemStack other, ItemStackTrait... traits) {
        // The null and identity rules of ItemStackUtils.compare apply, with this as the first
        // item.
        return ItemStackUtils.compare(this, other, traits);
    }

    /**
     * Quick compare the item types to see if they have the same base traits
     *
     * @param other The other item to compare to
     * @return if both items have the same base traits
     */
    public boolean compareType(ItemStack other) {
        // Compares type, name, lore, ItemLib technical name and skull texture only. Amount,
        // enchantments and other traits are ignored.
        return ItemStackUtils.compareType(this, other);
    }

    /**
     * If the two items have all the same traits
     *
     * @param other The item to compare to
     * @return the item strict compared result
     */
    public boolean compareStrict(ItemStack other) {
        return ItemStackUtils.compareStrict(this, other);
    }

    /**
     * Gets all the ItemLib related tags from the supplied item.
     *
     * @return An NBTCompound containing all tags
     */
    public NBTCompound getItemLibCustomTags() {
        // Reading creates the ItemLib compounds on this item when they are missing.
        return ItemStackUtils.getItemLibCustomTags(this);
    }

    /**
     * Gets all the ItemLib related tags from the supplied item.
     *
     * @return A JsonObject containing all tags
     */
    public JsonObject getItemLibCustomTagsJson() {
        return ItemStackUtils.getItemLibCustomTagsJson(this);
    }

    /**
     * Gets all the ItemLib related tags from the supplied item.
     *
     * @return A String as a JSON object containing all tags
     */
    public String getItemLibCustomTagsJsonString() {
        return ItemStackUtils.getItemLibCustomTagsJsonString(this);
    }

    /**
     * Sets a JsonObject to the ItemLib compound in NBT.
     * It will override its content.
     *
     * @param jsonObject A JsonObject containing all tags
     */
    public void setItemLibCustomTagsFromJson(JsonObject jsonObject) {
        // Replaces the whole custom data container and keeps the technical name, which sits
        // outside it.
        ItemStackUtils.setItemLibCustomTagsFromJson(this, jsonObject);
    }

}
