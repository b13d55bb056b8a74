/*
 * Remembers, for a limited time, the item sources attached to an entity, keyed by its UUID. The
 * constructor registers ItemInformationEncoderOnProjectileLaunchAction at highest priority through
 * the event manager's listenEvent and starts a repeating synchronous task that runs update.
 * Sources are added with register or registerAll and read with getItemSources. Update drops an
 * entity's timestamp and sources together once the entity is missing or dead, or MAX_STORAGE_TIME
 * milliseconds after it was last registered.
 */
package fr.belbelia.itemlib.item.event;

import fr.belbelia.eventwrapperlib.EventListenerView;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.event.listener.ItemInformationEncoderOnProjectileLaunchAction;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventPriority;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemProjectilesManager {

    private static long MAX_STORAGE_TIME = 10000; // 10 seconds
    /**
     * Passed as the scheduler period, with an initial delay of zero, so the first update runs
     * right away.
     */
    private static long UPDATE_PERIOD = 1000; // in ticks
    private ItemLib itemLib;
    private ItemEventManager itemEventManager;
    /**
     * Shares its keys with itemSourcesByEntities; only this map is scanned for expiry, and each
     * removal here also removes the sources.
     */
    private Map<UUID, Long> entitiesTimestamps;
    private Map<UUID, Set<ItemSource>> itemSourcesByEntities;
    private EventListenerView projectileItemInformationEncoderListener;

    public ItemProjectilesManager(ItemLib itemLib, ItemEventManager itemEventManager) {
        this.itemLib = itemLib;
        this.itemEventManager = itemEventManager;
        this.entitiesTimestamps = new HashMap<>();
        this.itemSourcesByEntities = new HashMap<>();

        this.projectileItemInformationEncoderListener = this.itemEventManager.listenEvent(new ItemInformationEncoderOnProjectileLaunchAction(this), new EventListenerConfig(EventPriority.HIGHEST, false, false)).getListenerView();

        JavaPlugin javaPlugin = this.itemLib.getPlugin();
        Bukkit.getScheduler().scheduleSyncRepeatingTask(javaPlugin, this::update, 0L, UPDATE_PERIOD);
    }

    /**
     * A null entity, such as an unknown UUID in update, counts as invalid just like a dead one.
     */
    private boolean verifyEntityValidity(Entity entity) {
        return entity != null && !entity.isDead();
    }

    public void register(Entity entity, ItemSource itemSource) {
        registerAll(entity, Collections.singleton(itemSource));
    }

    /**
     * Invalid entities are ignored. Registering again resets the timestamp and merges sources into
     * the existing set, so sources registered at 0 ms and 8000 ms are kept until an update at or
     * after 18000 ms.
     */
    public void registerAll(Entity entity, Collection<ItemSource> itemSources) {
        if (!verifyEntityValidity(entity)) {
            return;
        }

        UUID entityUUID = entity.getUniqueId();
        entitiesTimestamps.put(entityUUID, System.currentTimeMillis());
        itemSourcesByEntities.computeIfAbsent(entityUUID, uuid ->
                new HashSet<>()).addAll(itemSources);
    }

    /**
     * Returns the stored set itself, not a copy, or empty when the entity has no sources.
     */
    public Optional<Set<ItemSource>> getItemSources(Entity entity) {
        UUID entityUUID = entity.getUniqueId();

        if (!itemSourcesByEntities.containsKey(entityUUID)) {
            return Optional.empty();
        }
        return Optional.of(itemSourcesByEntities.get(entityUUID));
    }

    /**
     * Removing an entry through removeIf also removes that UUID's sources, which keeps the two
     * maps in step.
     */
    public void update() {
        entitiesTimestamps.entrySet().removeIf(entry -> {
            UUID entityUUID = entry.getKey();
            Entity entity = Bukkit.getEntity(entityUUID);
            long timestamp = entry.getValue();

            if (!verifyEntityValidity(entity) || (System.currentTimeMillis() - timestamp) >= MAX_STORAGE_TIME) {
                itemSourcesByEntities.remove(entityUUID);
                return true;
            }
            return false;
        });
    }

    /**
     * The item, the stack it matched and the slot it was found in, kept together for one entity.
     */
    public static class ItemSource {
        private Item item;
        private ItemStack itemStack;
        private ItemSlot itemSlot;

        public ItemSource(Item item, ItemStack itemStack, ItemSlot itemSlot) {
            this.item = item;
            this.itemStack = itemStack;
            this.itemSlot = itemSlot;
        }

        public Item getItem() {
            return item;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public ItemSlot getItemSlot() {
            return itemSlot;
        }

    }

}
