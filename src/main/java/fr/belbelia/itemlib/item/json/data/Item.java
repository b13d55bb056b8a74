/*
 * Holds the data of one configured item: its texts and translation codes, its head or material
 * source, model data, durability, enchantments, flags, attributes, trim and persistent data tags.
 * Each constructor hands the slot-event list to a fresh ItemCacheManager and bakes its lookup maps
 * at once, and every event query method here just delegates to that manager. Identity rests only
 * on technicalName, so two Items with the same technical name are equal and hash alike whatever
 * their other fields hold.
 */
package fr.belbelia.itemlib.item.json.data;

import com.google.gson.JsonObject;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.json.data.attr.ItemAttribute;
import fr.belbelia.itemlib.item.json.data.attr.ItemEnchantment;
import fr.belbelia.itemlib.item.json.data.attr.ItemSlotsEvents;
import fr.belbelia.itemlib.item.json.data.attr.ItemTrim;
import fr.belbelia.itemlib.item.json.data.attr.ItemType;
import fr.belbelia.itemlib.item.json.data.attr.durability.IItemDurability;
import fr.belbelia.itemlib.item.json.data.attr.guard.strategy.ISerializableEventGuardStrategy;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;

public class Item {
    private final String technicalName;
    private final String nameTranslationCode;
    private final String loreTranslationCode;
    private final String name;
    private final String lore;
    private final ItemType type;
    private final String headTextureUrl;
    private final String materialName;
    private final Integer dataValue;
    private final Integer customModelData;
    private final Boolean unbreakable;
    private final IItemDurability durability;
    private final List<ItemEnchantment> enchantments;
    private final List<ItemFlag> flags;
    private final List<ItemAttribute> attributes;
    private final JsonObject persistentDataTags;
    private final ItemTrim itemTrim;
    /**
     * Owns the slot-event list and the maps baked from it; getListenedSlotsEvents reads through
     * this manager rather than a field of its own.
     */
    private final ItemCacheManager itemCacheManager;

    /**
     * The three lists are copied into new ArrayLists, so later changes to the caller's lists do
     * not show here, and a null list throws NullPointerException. listenedSlotsEvents is handed to
     * the manager as is. The maps are baked before the constructor returns, so two entries giving
     * a guard for the same event make construction fail with IllegalStateException.
     */
    public Item(String technicalName, String nameTranslationCode, String loreTranslationCode, String name, String lore, ItemType type, String headTextureUrl, String materialName, Integer dataValue, Integer customModelData, Boolean unbreakable, IItemDurability durability, List<ItemEnchantment> enchantments, List<ItemFlag> flags, List<ItemAttribute> attributes, List<ItemSlotsEvents> listenedSlotsEvents, JsonObject persistentDataTags, ItemTrim itemTrim) {
        this.technicalName = technicalName;
        this.nameTranslationCode = nameTranslationCode;
        this.loreTranslationCode = loreTranslationCode;
        this.name = name;
        this.lore = lore;
        this.type = type;
        this.headTextureUrl = headTextureUrl;
        this.materialName = materialName;
        this.dataValue = dataValue;
        this.customModelData = customModelData;
        this.unbreakable = unbreakable;
        this.durability = durability;
        this.enchantments = new ArrayList<>(enchantments);
        this.flags = new ArrayList<>(flags);
        this.attributes = new ArrayList<>(attributes);
        this.persistentDataTags = persistentDataTags;
        this.itemTrim = itemTrim;
        this.itemCacheManager = new ItemCacheManager(listenedSlotsEvents);
        this.itemCacheManager.bakeCacheMaps(technicalName);
    }

    /**
     * Same parameters with listenedSlotsEvents moved to the end, the order ItemBuilder.build uses;
     * it only forwards to the constructor above.
     */
    public Item(String technicalName, String nameTranslationCode, String loreTranslationCode, String name, String lore, ItemType type, String headTextureUrl, String materialName, Integer dataValue, Integer customModelData, Boolean unbreakable, IItemDurability durability, List<ItemEnchantment> enchantments, List<ItemFlag> flags, List<ItemAttribute> attributes, JsonObject persistentDataTags, ItemTrim itemTrim, List<ItemSlotsEvents> listenedSlotsEvents) {
        this(technicalName, nameTranslationCode, loreTranslationCode, name, lore, type, headTextureUrl, materialName, dataValue, customModelData, unbreakable, durability, enchantments, flags, attributes, listenedSlotsEvents, persistentDataTags, itemTrim);
    }

    /**
     * Copy constructor used by DevItem: the lists are copied, while durability, trim and the tag
     * JsonObject are shared with the source. A new manager is baked from the copied slot-event
     * list, so the two Items answer event queries independently.
     */
    public Item(Item item) {
        this.technicalName = item.getTechnicalName();
        this.nameTranslationCode = item.getNameTranslationCode();
        this.loreTranslationCode = item.getLoreTranslationCode();
        this.name = item.getName();
        this.lore = item.getLore();
        this.type = item.getType();
        this.headTextureUrl = item.getHeadTextureUrl();
        this.materialName = item.getMaterialName();
        this.dataValue = item.getDataValue();
        this.customModelData = item.getCustomModelData();
        this.unbreakable = item.isUnbreakable();
        this.durability = item.durability;
        this.enchantments = new ArrayList<>(item.getEnchantments());
        this.flags = new ArrayList<>(item.getFlags());
        this.attributes = new ArrayList<>(item.getAttributes());
        this.persistentDataTags = item.getPersistentDataTags();
        this.itemTrim = item.itemTrim;
        // getListenedSlotsEvents returns an unmodifiable view, so it is copied so the new manager
        // does not read through the source's list.
        this.itemCacheManager = new ItemCacheManager(new ArrayList<>(item.getListenedSlotsEvents()));
        this.itemCacheManager.bakeCacheMaps(technicalName);
    }

    public String getTechnicalName() {
        return technicalName;
    }

    public String getNameTranslationCode() {
        return nameTranslationCode;
    }

    public String getLoreTranslationCode() {
        return loreTranslationCode;
    }

    public String getName() {
        return name;
    }

    public String getLore() {
        return lore;
    }

    public ItemType getType() {
        return type;
    }

    public String getHeadTextureUrl() {
        return headTextureUrl;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this item; the same holds for
     * the flag and attribute getters.
     */
    public List<ItemEnchantment> getEnchantments() {
        return enchantments;
    }

    public List<ItemFlag> getFlags() {
        return flags;
    }

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    public String getMaterialName() {
        return materialName;
    }

    public Integer getDataValue() {
        return dataValue;
    }

    public Integer getCustomModelData() {
        return customModelData;
    }

    public Boolean isUnbreakable() {
        return unbreakable;
    }

    public IItemDurability getDurability() {
        return durability;
    }

    public JsonObject getPersistentDataTags() {
        return persistentDataTags;
    }

    public ItemTrim getItemTrim() {
        return itemTrim;
    }

    /**
     * Unmodifiable view over the list the cache manager was built with.
     */
    public List<ItemSlotsEvents> getListenedSlotsEvents() {
        return itemCacheManager.getListenedSlotsEvents();
    }

    /**
     * An event with no listened slots gives a fresh empty set; otherwise the cached set itself is
     * returned.
     */
    public <T extends AItemEvent> Set<ItemSlot> getSlotsForEvent(Class<T> eventClass) {
        return itemCacheManager.getSlotsForEvent(eventClass);
    }

    public boolean hasEventForSlot(Class<? extends AItemEvent> event, ItemSlot slot) {
        return itemCacheManager.hasEventForSlot(event, slot);
    }

    /**
     * Null when no listened entry for this event carried a guard.
     */
    public ISerializableEventGuardStrategy getEventGuardForEvent(Class<? extends AItemEvent> eventClass) {
        return itemCacheManager.getEventGuardLabelsForEvent(eventClass);
    }

    public boolean hasEventGuard(Class<? extends AItemEvent> eventClass) {
        return itemCacheManager.hasEventGuard(eventClass);
    }

    /**
     * True unless a condition was registered for the event's runtime class and this slot and that
     * filter rejects the event.
     */
    public boolean verifyListenedEventCondition(AItemEvent itemEvent, ItemSlot itemSlot) {
        return itemCacheManager.verifyListenedEventCondition(itemEvent, itemSlot);
    }

    @Override
    public int hashCode() {
        // Matches equals: only technicalName counts, with a null name hashing to 0.
        return technicalName != null ? technicalName.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Item))
            return false;

        // Other fields are ignored, so an Item and a DevItem with the same technical name are
        // equal, and a Set of items keeps just one per name.
        return Objects.equals(this.technicalName, ((Item) o).technicalName);
    }
}
