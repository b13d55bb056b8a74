/*
 * Fluent, mutable builder that collects an Item's fields and turns them into an Item through
 * build. It is abstract, and the two nested subclasses fix the item type: Head presets HEAD with
 * the player head material and takes a texture URL, Material presets MATERIAL and takes a material
 * name. All setters return ItemBuilder, so subclass-only setters must come before any base setter
 * in a chain. build checks the required fields first and then passes everything to the Item
 * constructor, which copies the enchantment, flag and attribute lists.
 */
package fr.belbelia.itemlib.item.json.data;

import com.google.gson.JsonObject;

import fr.belbelia.itemlib.item.json.data.attr.ItemAttribute;
import fr.belbelia.itemlib.item.json.data.attr.ItemEnchantment;
import fr.belbelia.itemlib.item.json.data.attr.ItemSlotsEvents;
import fr.belbelia.itemlib.item.json.data.attr.ItemTrim;
import fr.belbelia.itemlib.item.json.data.attr.ItemType;
import fr.belbelia.itemlib.item.json.data.attr.durability.IItemDurability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.inventory.ItemFlag;

public abstract class ItemBuilder {

    private String technicalName;
    private String nameTranslationCode;
    private String loreTranslationCode;
    /**
     * Protected so Head and Material can preset them in their constructors; type has no public
     * setter, so it comes only from the subclass.
     */
    protected ItemType type;
    protected String headTextureUrl;
    protected String materialName;
    private String name;
    private String lore;
    private Integer dataValue;
    private Integer customModelData;
    private Boolean unbreakable;
    private IItemDurability durability;
    /**
     * Collection fields start as empty lists so the add methods work without a prior setter call;
     * a list setter replaces the field with the caller's own list, which later add calls then
     * change in place.
     */
    private List<ItemEnchantment> enchantments = new ArrayList<>();
    private List<ItemFlag> flags = new ArrayList<>();
    private List<ItemAttribute> attributes = new ArrayList<>();
    private JsonObject persistentDataTags;
    private ItemTrim itemTrim;
    private List<ItemSlotsEvents> listenedSlotsEvents = new ArrayList<>();


    public final ItemBuilder technicalName(String technicalName) {
        this.technicalName = technicalName;
        return this;
    }

    public final ItemBuilder nameTranslationCode(String nameTranslationCode) {
        this.nameTranslationCode = nameTranslationCode;
        return this;
    }

    public final ItemBuilder loreTranslationCode(String loreTranslationCode) {
        this.loreTranslationCode = loreTranslationCode;
        return this;
    }

    public final ItemBuilder name(String name) {
        this.name = name;
        return this;
    }

    public final ItemBuilder lore(String lore) {
        this.lore = lore;
        return this;
    }

    public final ItemBuilder dataValue(Integer dataValue) {
        this.dataValue = dataValue;
        return this;
    }

    public final ItemBuilder customModelData(Integer customModelData) {
        this.customModelData = customModelData;
        return this;
    }

    public final ItemBuilder unbreakable(Boolean unbreakable) {
        this.unbreakable = unbreakable;
        return this;
    }

    public final ItemBuilder durability(IItemDurability durability) {
        this.durability = durability;
        return this;
    }

    public final ItemBuilder enchantments(List<ItemEnchantment> enchantments) {
        this.enchantments = enchantments;
        return this;
    }

    public final ItemBuilder addEnchantment(ItemEnchantment enchantment) {
        this.enchantments.add(enchantment);
        return this;
    }

    public final ItemBuilder flags(List<ItemFlag> flags) {
        this.flags = flags;
        return this;
    }

    public final ItemBuilder addFlag(ItemFlag flag) {
        this.flags.add(flag);
        return this;
    }

    /**
     * Varargs overload; a call with one flag resolves to the single-argument addFlag above
     * instead.
     */
    public final ItemBuilder addFlag(ItemFlag... flags) {
        this.flags.addAll(Arrays.asList(flags));
        return this;
    }

    public final ItemBuilder attributes(List<ItemAttribute> attributes) {
        this.attributes = attributes;
        return this;
    }

    public final ItemBuilder addAttributes(ItemAttribute attribute) {
        this.attributes.add(attribute);
        return this;
    }

    public final ItemBuilder addAttributes(ItemAttribute... attributes) {
        this.attributes.addAll(Arrays.asList(attributes));
        return this;
    }

    public final ItemBuilder persistentDataTags(JsonObject persistentDataTags) {
        this.persistentDataTags = persistentDataTags;
        return this;
    }

    public final ItemBuilder itemTrim(ItemTrim itemTrim) {
        this.itemTrim = itemTrim;
        return this;
    }

    public final ItemBuilder listenedSlotsEvents(List<ItemSlotsEvents> listenedSlotsEvents) {
        this.listenedSlotsEvents = listenedSlotsEvents;
        return this;
    }

    public final ItemBuilder addListenedSlotsEvents(ItemSlotsEvents listenedSlotsEvent) {
        this.listenedSlotsEvents.add(listenedSlotsEvent);
        return this;
    }

    public final ItemBuilder addListenedSlotsEvents(ItemSlotsEvents... listenedSlotsEvent) {
        this.listenedSlotsEvents.addAll(Arrays.asList(listenedSlotsEvent));
        return this;
    }

    /**
     * Each failed rule throws a RuntimeException naming the field, checked in this order, so only
     * the first problem is reported. Example: a Head with neither technicalName nor texture URL
     * fails on technicalName. name and lore are not required.
     */
    protected boolean isValid() {
        if (technicalName == null || technicalName.isEmpty()) {
            throw new RuntimeException("technicalName should not be null or empty.");
        } else if (nameTranslationCode == null || nameTranslationCode.isEmpty()) {
            throw new RuntimeException("nameTranslationCode should not be null or empty.");
        } else if (loreTranslationCode == null || loreTranslationCode.isEmpty()) {
            throw new RuntimeException("loreTranslationCode should not be null or empty.");
        } else if (type == null) {
            throw new RuntimeException("type should not be null.");
        } else if (type.equals(ItemType.HEAD) && (headTextureUrl == null || headTextureUrl.isEmpty())) {
            throw new RuntimeException("headTextureUrl should not be null or empty if type is HEAD.");
        } else if (type.equals(ItemType.MATERIAL) && (materialName == null || materialName.isEmpty())) {
            throw new RuntimeException("materialName should not be null or empty if type is MATERIAL.");
        }
        return true;
    }

    public Item build(){
        // Returns null only if an override of isValid reports false without throwing; the base
        // check throws instead.
        if (!isValid()) return null;
        // Uses the overload with listenedSlotsEvents last.
        return new Item(technicalName, nameTranslationCode, loreTranslationCode, name, lore, type, headTextureUrl, materialName, dataValue, customModelData, unbreakable, durability, enchantments, flags, attributes, persistentDataTags, itemTrim, listenedSlotsEvents);
    }

    public final static class Head extends ItemBuilder {

        /**
         * Presets the player head material so a Head item always carries a concrete material name.
         */
        public Head() {
            this.type = ItemType.HEAD;
            this.materialName = org.bukkit.Material.PLAYER_HEAD.name();
        }

        /**
         * Returns the base type, so after any base setter in a chain this Head-only method is no
         * longer reachable without a cast.
         */
        public final ItemBuilder headTextureUrl(String headTextureUrl) {
            this.headTextureUrl = headTextureUrl;
            return this;
        }

    }

    public final static class Material extends ItemBuilder {
        public Material() {
            this.type = ItemType.MATERIAL;
        }

        /**
         * The string is stored as given, with no check that it names an existing Material.
         */
        public final ItemBuilder material(String materialName) {
            this.materialName = materialName;
            return this;
        }

        /**
         * Stores the enum constant name, for example DIAMOND_SWORD, the same form the Head builder
         * presets.
         */
        public final ItemBuilder material(org.bukkit.Material material) {
            this.materialName = material.name();
            return this;
        }
    }

}
