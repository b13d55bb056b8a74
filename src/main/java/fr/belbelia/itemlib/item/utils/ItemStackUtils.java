package fr.belbelia.itemlib.item.utils;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBT;
import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import de.tr7zw.nbtapi.iface.ReadWriteNBTCompoundList;
import de.tr7zw.nbtapi.iface.ReadableNBT;
import de.tr7zw.nbtapi.iface.ReadableNBTList;

import fr.belbelia.itemlib.item.json.data.attr.durability.IItemDurability;
import fr.belbelia.itemlib.item.json.data.attr.durability.RawItemDurability;
import fr.belbelia.itemlib.nms.api.mapping.AttributeMapping;
import fr.belbelia.itemlib.nmsversion.VersionResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * <p>
 * Utility methods to use on an ItemStack around the ItemLib environment
 * </p>
 */
@SuppressWarnings("unused")
public class ItemStackUtils {

    /**
     * The name of the tag that will contain all ItemLib related data
     */
    public static final String ITEM_LIB_MAIN_NBT_TAG_KEY = "ItemLibTag";
    /**
     * The name of the tag that will contain all ItemLib related custom data
     */
    public static final String ITEM_LIB_CUSTOM_DATA_CONTAINER_NBT_TAG_KEY = "ItemLibCustomDataContainer";
    /**
     * The name of the tag that will contain the item technical name
     */
    public static final String ITEM_LIB_TECHNICAL_NAME_NBT_TAG_KEY = "TechnicalName";
    private static final Gson GSON = new GsonBuilder().create();
    public static final String ATTRIBUTE_NAME = "AttributeName";
    public static final String ATTRIBUTE_MODIFIERS = "AttributeModifiers";

    /**
     * Sets the item displayed name
     *
     * @param item The item to set the name to
     * @param name The name to set to the item
     */
    public static void setName(ItemStack item, String name) {
        ItemMeta meta = item.getItemMeta();
        Objects.requireNonNull(meta).setDisplayName(name);
        item.setItemMeta(meta);
    }

    /**
     * Sets one line of lore for the passed ItemStack
     *
     * @param item The item to set the lore to
     * @param line The line of lore to set on the item
     */
    public static void setLore(ItemStack item, String line) {
        ItemMeta meta = item.getItemMeta();
        List<String> lore = new ArrayList<>();
        lore.add(line);
        Objects.requireNonNull(meta).setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Sets the lore for the passed ItemStack
     *
     * @param item The item to set the lore to
     * @param lore The lore to set on the item
     */
    public static void setLore(ItemStack item, List<String> lore) {
        ItemMeta meta = item.getItemMeta();
        Objects.requireNonNull(meta).setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Adds the given string into the item lore
     *
     * @param item The item to add the lore to
     * @param line The line of lore to add to the item
     */
    public static void addLore(ItemStack item, String line) {
        ItemMeta meta = item.getItemMeta();

        List<String> lore = Objects.requireNonNull(meta).getLore();
        lore = lore == null ? new ArrayList<>() : lore;

        lore.add(line);
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Adds the given strings into the item lore
     *
     * @param item  The item to add the lore to
     * @param lines THe lines to add to the item's lore
     */
    public static void addLore(ItemStack item, Iterable<String> lines) {
        ItemMeta meta = item.getItemMeta();

        List<String> lore = Objects.requireNonNull(meta).getLore();
        lore = lore == null ? new ArrayList<>() : lore;

        lines.forEach(lore::add);
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Sets the lore for the given item
     *
     * @param item The item to set the lore to
     * @param lore The lore lines as a String vararg
     */
    public static void setLore(ItemStack item, String... lore) {
        setLore(item, Arrays.asList(lore));
    }

    /**
     * Set an item unbreakable or breakable
     *
     * @param item        The item to make unbreakable
     * @param unbreakable whether the item should be unbreakable or not
     */
    public static void setUnbreakable(ItemStack item, boolean unbreakable) {
        ItemMeta meta = item.getItemMeta();

        Objects.requireNonNull(meta).setUnbreakable(unbreakable);
        item.setItemMeta(meta);
    }

    /**
     * Adds the given enchantment to the passed item through its meta.
     * A level of 0 removes the enchantment.
     *
     * @param item    The item to add the enchant to
     * @param enchant The enchant to add
     * @param level   The enchant level
     */
    public static void addEnchant(ItemStack item, Enchantment enchant, int level) {
        ItemMeta meta = item.getItemMeta();

        Objects.requireNonNull(meta).addEnchant(enchant, level, true);
        if (level == 0) {
            meta.removeEnchant(enchant);
        }
        item.setItemMeta(meta);
    }

    /**
     * Adds the given enchantment to the passed item, unsafely.
     * </br></br>
     * This allows to put enchants that are too strong or anti-enchantment enchants onto the item
     *
     * @param item    The item to add the enchant to
     * @param enchant The enchant to add
     * @param level   The enchant level
     */
    public static void addUnsafeEnchant(ItemStack item, Enchantment enchant, int level) {
        item.addUnsafeEnchantment(enchant, level);
    }

    /**
     * Adds a list of item flags to the supplied ItemStack
     *
     * @param item  The item to add flags to
     * @param flags The list of flags to add
     */
    public static void addItemFlags(ItemStack item, ItemFlag... flags) {
        ItemMeta meta = item.getItemMeta();

        Objects.requireNonNull(meta).addItemFlags(flags);
        item.setItemMeta(meta);
    }

    /**
     * Adds a custom model data value to the given item
     *
     * @param item            The item to add the custom model data to
     * @param customModelData The custom model data value to add
     */
    public static void setCustomModelData(ItemStack item, int customModelData) {
        VersionResolver.getNms().setItemStackCustomModelData(item, customModelData);
    }

    /**
     * Sets the item trim on an item
     *
     * @param item         The item to set the trim to
     * @param trimMaterial The material
     * @param trimPattern  The trim pattern
     */
    public static void setItemTrim(ItemStack item, String trimMaterial, String trimPattern) {
        VersionResolver.getNms().setItemStackTrim(item, trimMaterial, trimPattern);
    }

    /**
     * Add an attribute modifier to item
     *
     * @param item      The item to add the attribute to
     * @param attribute The attribute type
     * @param amount    The amount of modifier to set
     * @param operation The item's operation
     */
    public static void addAttribute(ItemStack item, Attribute attribute, double amount, AttributeModifier.Operation operation) {
        // This modifier has no slot, so it applies in every slot. Its name is the attribute's
        // toString().
        addAttribute(item, attribute, new AttributeModifier(attribute.toString(), amount, operation));
    }

    /**
     * Add an attribute modifier to item
     *
     * @param item      The item to add the attribute to
     * @param attribute The attribute type
     * @param amount    The amount of modifier to set
     * @param operation The item's operation
     * @param slot      The item's equipment slot
     */
    public static void addAttribute(ItemStack item, Attribute attribute, double amount, AttributeModifier.Operation operation, EquipmentSlot slot) {
        // A fresh random UUID is made on each call, so calling twice with the same arguments gives
        // two separate modifiers.
        addAttribute(item, attribute, new AttributeModifier(UUID.randomUUID(), attribute.toString(), amount, operation, slot));
    }

    /**
     * Adds an {@link AttributeModifier} to the given item
     *
     * @param item      The item to add the attribute to
     * @param attribute The attribute type
     * @param modifier  The modifier instance to add
     */
    public static void addAttribute(ItemStack item, Attribute attribute, AttributeModifier modifier) {
        // From version 13 on, ItemMeta holds attribute modifiers. Older versions need the raw NBT
        // path below, and the two branches never mix on one server.
        if (VersionResolver.getNms().getVersion() >= 13) {
            ItemMeta meta = item.getItemMeta();
            Objects.requireNonNull(meta).addAttributeModifier(attribute, modifier);
            item.setItemMeta(meta);
        } else {
            Random random = new Random();
            NBT.modify(item, nbt -> {
                ReadWriteNBTCompoundList nbtAttributeModifiers = nbt.getCompoundList(ATTRIBUTE_MODIFIERS);
                ReadWriteNBT nbtAttributeModifier = nbtAttributeModifiers.addCompound();

                nbtAttributeModifier.setDouble("Amount", modifier.getAmount());
                // AttributeMapping.valueOf(attribute.name()) throws IllegalArgumentException when
                // the Bukkit attribute has no constant of the same name in the mapping.
                nbtAttributeModifier.setString(ATTRIBUTE_NAME, AttributeMapping.valueOf(attribute.name()).getOldName());
                nbtAttributeModifier.setString("Name", modifier.getName());
                nbtAttributeModifier.setInteger("Operation", modifier.getOperation().ordinal());
                // Before version 13 the modifier is written straight into the legacy
                // "AttributeModifiers" NBT list, one compound per call, so repeated calls append
                // rather than replace. The amount is stored as a double. The operation is stored
                // by its enum ordinal, which getAttributes reads back the same way. UUIDLeast falls
                // in 10000..90000 and UUIDMost in 10000..80000, drawn from one Random made per call.
                nbtAttributeModifier.setInteger("UUIDLeast", random.nextInt(80001) + 10000);
                nbtAttributeModifier.setInteger("UUIDMost", random.nextInt(70001) + 10000);
            });
        }
    }

    /**
     * Removes an attribute from the given item
     *
     * @param item      The item to remove the attribute from
     * @param attribute The attribute type to remove from the item
     */
    public static void removeAttribute(ItemStack item, Attribute attribute) {
        if (VersionResolver.getNms().getVersion() >= 13) {
            ItemMeta meta = item.getItemMeta();
            // Removes every modifier of this attribute, whatever its slot.
            Objects.requireNonNull(meta).removeAttributeModifier(attribute);
            item.setItemMeta(meta);
        } else {
            NBT.modify(item, nbt -> {
                ReadWriteNBTCompoundList nbtAttributeModifiers = nbt.getCompoundList(ATTRIBUTE_MODIFIERS);
                // Every legacy entry whose AttributeName matches the mapped old name is removed,
                // so all modifiers of this attribute go at once. Entries without an AttributeName
                // tag are kept.
                nbtAttributeModifiers.removeIf(nbtCompound -> nbtCompound.hasTag(ATTRIBUTE_NAME) && nbtCompound.getString(ATTRIBUTE_NAME).equals(AttributeMapping.valueOf(attribute.name()).getOldName()));
            });
        }
    }

    /**
     * Gets a multimap of all the attribute modifiers that the given item applies
     *
     * @param item The item to get all the modifiers from
     * @return A Multimap representing all the item's attributes
     */
    public static Multimap<Attribute, AttributeModifier> getAttributes(ItemStack item) {
        if (VersionResolver.getNms().getVersion() >= 13) {
            ItemMeta meta = item.getItemMeta();
            // The map returned comes from the meta and may be null when the item has no modifiers.
            // The legacy branch always returns a map, possibly empty.
            return Objects.requireNonNull(meta).getAttributeModifiers();
        } else {
            HashMultimap<Attribute, AttributeModifier> multimap = HashMultimap.create();

            NBT.get(item, nbt -> {
                ReadableNBTList<ReadWriteNBT> nbtAttributeModifiers = nbt.getCompoundList(ATTRIBUTE_MODIFIERS);
                nbtAttributeModifiers.forEach(nbtListCompound -> {

                    // Amount is read back as an int and the slot is lost, so a legacy round trip
                    // keeps name, rounded amount and operation only. An old name with no mapping,
                    // or an ordinal outside Operation.values(), makes the whole read fail.
                    Attribute attribute = AttributeMapping.fromOldName(nbtListCompound.getString(ATTRIBUTE_NAME)).getAttribute();
                    Integer amount = nbtListCompound.getInteger("Amount");
                    String name = nbtListCompound.getString("Name");
                    Integer operationInt = nbtListCompound.getInteger("Operation");
                    AttributeModifier.Operation operation = Arrays.stream(AttributeModifier.Operation.values()).filter(operationEnum -> operationEnum.ordinal() == operationInt).findAny().orElseThrow(() -> new IllegalArgumentException("Operation could not be found from ordinal"));
                    AttributeModifier attributeModifier = new AttributeModifier(name, amount, operation);
                    multimap.put(attribute, attributeModifier);
                });
                // The callback fills the multimap as a side effect. Its return value is not used.
                return null;
            });
            return multimap;
        }
    }

    /**
     * Gets a custom player head item from a url to a minecraft skin
     *
     * @param texture The url to a minecraft skin on the website https://minecraft-heads.com/
     * @return An ItemStack with an Skull ItemMeta with a custom skin applied
     */
    public static ItemStack getCustomHead(String texture) {
        return VersionResolver.getNms().getCustomHead(texture);
    }

    /**
     * Sets a custom skin on a player head item from a url to a minecraft skin
     *
     * @param itemStack The head to apply the texture to
     * @param texture   The url to a minecraft skin on the website https://minecraft-heads.com/
     */
    public static void setCustomHead(ItemStack itemStack, String texture) {
        VersionResolver.getNms().setCustomHead(itemStack, texture);
    }

    /**
     * Damages the supplied item
     *
     * @param item   The item to damage
     * @param amount The amount to damage the item by
     */
    public static void damage(ItemStack item, int amount) {
        if (VersionResolver.getNms().getVersion() >= 13) {
            ItemMeta meta = item.getItemMeta();

            if (!(meta instanceof Damageable)) {
                throw new IllegalArgumentException("Item must be damageable");
            }

            Damageable d = (Damageable) meta;
            // Damage is added to the current damage and is not clamped here. A negative amount
            // repairs the item.
            d.setDamage(d.getDamage() + amount);
            item.setItemMeta(meta);
        } else {
            //noinspection deprecation
            item.setDurability((short) (item.getDurability() + amount));
        }
    }

    /**
     * Sets the durability on a given item
     *
     * @param itemStack      The item to damage
     * @param itemDurability The durability object
     */
    public static void setDurability(ItemStack itemStack, IItemDurability itemDurability) {
        Material material = itemStack.getType();
        int maxDurability = material.getMaxDurability();
        int currentDurability = getDurability(itemStack);
        // computeDurability receives the current remaining durability and the material maximum,
        // and returns the remaining durability to set.
        int durability = itemDurability.computeDurability(currentDurability, maxDurability);

        if (VersionResolver.getNms().getVersion() >= 13) {
            ItemMeta meta = itemStack.getItemMeta();

            if (!(meta instanceof Damageable)) {
                throw new IllegalArgumentException("Item must be damageable");
            }

            Damageable d = (Damageable) meta;
            // Modern meta stores damage, not what remains. For example, a max of 250 with 200
            // remaining gives a damage of 50.
            d.setDamage(maxDurability - durability);
            itemStack.setItemMeta(meta);
        } else {
            //noinspection deprecation
            itemStack.setDurability((short) (maxDurability - durability));
        }
    }

    /**
     * Sets the durability on a given item
     *
     * @param itemStack  The item to damage
     * @param durability The durability amount to set to the item
     */
    public static void setDurability(ItemStack itemStack, int durability) {
        setDurability(itemStack, new RawItemDurability(durability));
    }

    /**
     * Gets the remaining durabiltiy of the given ItemStack
     *
     * @param itemStack The item to get the durability of
     * @return The durability remaining
     */
    public static int getDurability(ItemStack itemStack) {
        if (VersionResolver.getNms().getVersion() >= 13) {
            ItemMeta meta = itemStack.getItemMeta();
            if (!(meta instanceof Damageable)) {
                throw new IllegalArgumentException("Item must be damageable");
            }
            Damageable d = (Damageable) meta;
            Material material = itemStack.getType();
            int maxDurability = material.getMaxDurability();
            // For example, a max of 250 and damage 50 return 200. Legacy versions keep the damage
            // in the durability short.
            return maxDurability - d.getDamage();
        } else {
            //noinspection deprecation
            return itemStack.getType().getMaxDurability() - itemStack.getDurability();
        }
    }

    /**
     * Gives the player the passed items, drops on the floor if there is too much
     *
     * @param player The player to give the items to
     * @param items  The items to give
     */
    public static void give(Player player, ItemStack... items) {
        // addItem returns the leftovers that did not fit, and each one is dropped at the player's
        // location.
        player.getInventory().addItem(items).values().forEach(i -> player.getWorld().dropItem(player.getLocation(), i));
    }

    /**
     * Give an item and generate additional stacks if the item's amount exceeded
     * its max stack size.
     *
     * @param player The item's receiver
     * @param item   The item to give
     * @param amount The item to give amount
     */
    public static void give(Player player, ItemStack item, int amount) {
        if (amount < 1) {
            throw new IllegalArgumentException("Amount must be greater than 0");
        }
        int stackSize = item.getType().getMaxStackSize();
        // The amount is split into full stacks and then the remainder. For example, 130 with a
        // stack size of 64 gives 64, 64 and 2. Each piece is a clone, so the given item is never
        // changed.
        while (amount > stackSize) {
            ItemStack clone = item.clone();
            clone.setAmount(stackSize);
            give(player, clone);
            amount -= stackSize;
        }
        ItemStack clone = item.clone();
        clone.setAmount(amount);
        give(player, clone);
    }

    /**
     * Give an item and generate additional stacks if the item's amount exceeded
     * its max stack size.
     *
     * @param player The item's receiver
     * @param type   The item material
     * @param amount The item to give amount
     */
    public static void give(Player player, Material type, int amount) {
        give(player, new ItemStack(type), amount);
    }

    /**
     * Compares two ItemStacks to see if they have the same specified traits
     *
     * @param first  The first ItemStack
     * @param second The second ItemStack
     * @param traits The traits to compare
     * @return Whether both ItemStacks have the same given traits
     */
    public static boolean compare(ItemStack first, ItemStack second, ItemStackTrait... traits) {
        // The same reference, including both null, counts as equal. Exactly one null is unequal.
        // With no traits, any two non-null items are equal.
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }

        for (ItemStackTrait trait : traits) {
            if (!trait.compare(first, second))
                return false;
        }
        return true;
    }

    /**
     * Compares two ItemStacks to see if they have the same specified traits
     *
     * @param first  The first ItemStack
     * @param second The second ItemStack
     * @return Whether both ItemStacks have the same given traits
     */
    public static boolean compareType(ItemStack first, ItemStack second) {
        return compare(first, second, ItemStackTrait.TYPE, ItemStackTrait.NAME, ItemStackTrait.LORE, ItemStackTrait.ITEM_LIB_TECHNICAL_NAME, ItemStackTrait.SKULL_TEXTURE);
    }

    /**
     * Strictly compares two items on all their traits
     *
     * @param item1 The first item to compare
     * @param item2 The second item to compare
     * @return Whether both items have all the same traits
     */
    public static boolean compareStrict(ItemStack item1, ItemStack item2) {
        if (item1 == item2) {
            return true;
        }
        if (item1 == null || item2 == null) {
            return false;
        }

        return compare(item1, item2, ItemStackTrait.values());
    }

    /**
     * Gets a player skull from a player UUID
     *
     * @param playerUUID The UUID of the player to get the skull from
     * @return An ItemStack containing the skull of the specified player
     */
    public static ItemStack getPlayerSkull(UUID playerUUID) {
        return VersionResolver.getNms().getPlayerSkull(playerUUID);
    }

    /**
     * Gets an ItemStack from a String representing it in NBT
     *
     * @param nbt A string containing an ItemStack's NBT as a String
     * @return An ItemStack parsed from the provided NBT string
     */
    public static ItemStack getFromNBTStr(String nbt) {
        return NBT.itemStackFromNBT(NBT.parseNBT(nbt));
    }

    /**
     * Returns the supplied ItemStack's NBT as a String
     *
     * @param itemStack An ItemStack to get the NBT of
     * @return The ItemStack's NBT as a String
     */
    public static String toNBTStr(ItemStack itemStack) {
        return NBT.itemStackToNBT(itemStack).toString();
    }

    /**
     * Gets all the ItemLib related tags from the supplied item.
     *
     * @param itemStack The ItemStack to get tags from
     * @return An NBTCompound containing all tags
     */
    public static NBTCompound getItemLibCustomTags(ItemStack itemStack) {
        // This uses modify, not get, so reading creates the empty compounds on the item when they
        // are missing. That changes the item's NBT.
        // The typed parameter picks the Function overload; the compound is copied out as a string and
        // parsed into a detached copy. NBT-API declares that result a ReadWriteNBT, and it is an NBTCompound.
        return (NBTCompound) NBT.parseNBT(NBT.modify(itemStack, (ReadWriteNBT nbt) -> nbt.getOrCreateCompound(ITEM_LIB_MAIN_NBT_TAG_KEY)
                .getOrCreateCompound(ITEM_LIB_CUSTOM_DATA_CONTAINER_NBT_TAG_KEY).toString()));
    }

    /**
     * Gets all the ItemLib related tags from the supplied item.
     *
     * @param itemStack The ItemStack to get tags from
     * @return A JsonObject containing all tags
     */
    public static JsonObject getItemLibCustomTagsJson(ItemStack itemStack) {
        // The NBT toString output is handed to Gson. This only parses when it is valid JSON, for
        // example with no typed numeric suffixes.
        return GSON.fromJson(getItemLibCustomTagsJsonString(itemStack), JsonObject.class);
    }

    /**
     * Gets all the ItemLib related tags from the supplied item.
     *
     * @param itemStack The ItemStack to get tags from
     * @return A String as a JSON object containing all tags
     */
    public static String getItemLibCustomTagsJsonString(ItemStack itemStack) {
        return getItemLibCustomTags(itemStack).toString();
    }

    /**
     * Sets a JsonObject to the ItemLib compound in NBT.
     * It will override its content.
     *
     * @param itemStack The ItemStack to set the tags to
     * @param jsonObject A JsonObject containing all tags
     */
    public static void setItemLibCustomTagsFromJson(ItemStack itemStack, JsonObject jsonObject) {
        setItemLibCustomTagsFromJsonString(itemStack, GSON.toJson(jsonObject));
    }

    /**
     * Sets a JsonObject as a String to the ItemLib compound in NBT.
     * It will override its content.
     *
     * @param itemStack The ItemStack to set the tags to
     * @param nbtTags A String as a JSON object containing all tags
     */
    public static void setItemLibCustomTagsFromJsonString(ItemStack itemStack, String nbtTags) {
        NBT.modify(itemStack, nbt -> {
            // The string is parsed before the old container is removed, so input that fails to
            // parse throws before the existing tags are dropped.
            ReadWriteNBT nbtContainer = NBT.parseNBT(nbtTags);

            ReadWriteNBT itemLibMainCompound = nbt.getOrCreateCompound(ITEM_LIB_MAIN_NBT_TAG_KEY);
            // removes previous otherwise if a tag is deleted it will persist
            itemLibMainCompound.removeKey(ITEM_LIB_CUSTOM_DATA_CONTAINER_NBT_TAG_KEY);

            ReadWriteNBT customDataCompound = itemLibMainCompound.getOrCreateCompound(ITEM_LIB_CUSTOM_DATA_CONTAINER_NBT_TAG_KEY);
            // The merge goes into an empty compound, so the result equals the parsed input rather
            // than a union with old tags.
            customDataCompound.mergeCompound(nbtContainer);
        });
    }

    /**
     * Gets the ItemLib technical name, for example 'myMoreDamageSword' of the supplied ItemStack.
     *
     * @param itemStack The item to get the technical name from
     * @return The item's technical name as a String or null if not found
     */
    public static String getItemLibTechnicalName(ItemStack itemStack) {
        // AIR stacks and null give null without touching NBT, since air carries no tag data.
        if (itemStack != null && !itemStack.getType().equals(Material.AIR)) {
            return NBT.get(itemStack, nbt -> {
                ReadableNBT compound = nbt.getCompound(ITEM_LIB_MAIN_NBT_TAG_KEY);
                if (compound != null && compound.hasTag(ITEM_LIB_TECHNICAL_NAME_NBT_TAG_KEY)) {
                    return compound.getString(ITEM_LIB_TECHNICAL_NAME_NBT_TAG_KEY);
                }
                return null;
            });
        } else {
            return null;
        }
    }

    /**
     * Sets the ItemLib Technical name to the supplied ItemStack,
     * into the ItemStack's NBT.
     *
     * @param itemStack     The ItemStack to set the Technical name to
     * @param technicalName The ItemLib technical name to set in NBT
     */
    public static void setItemLibTechnicalName(ItemStack itemStack, String technicalName) {
        NBT.modify(itemStack, nbt -> {
            // Creates the main compound if it is missing. The custom data container next to it is
            // left as it is.
            ReadWriteNBT compound = nbt.getOrCreateCompound(ITEM_LIB_MAIN_NBT_TAG_KEY);
            compound.setString(ITEM_LIB_TECHNICAL_NAME_NBT_TAG_KEY, technicalName);
        });
    }

}
