package fr.belbelia.itemlib.item.event.transformer.handler;

import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.transformer.handler.bukkit.AGenericBukkitEventTransformerHandler;
import fr.belbelia.eventwrapperlib.transformer.handler.bukkit.BukkitEventListener;
import fr.belbelia.itemlib.ItemLibConfiguration;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;
import fr.belbelia.itemlib.item.event.guard.strategy.IEventGuardStrategy;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemEventTransformerHandler extends AGenericBukkitEventTransformerHandler<ItemEventTransformer> {

    /**
     * Player UUID -> item technical name -> active ban filters. Inner maps and sets are removed
     * once empty, so a present UUID key always means at least one item has at least one filter.
     */
    private Map<UUID, Map<String, Set<ItemEventFilterData<?>>>> filtersPerItemsPerPlayers = new HashMap<>();
    /**
     * Keyed by event class, holding item technical names. Lookups use the exact class, so
     * disabling for a parent event class does not disable its subclasses.
     */
    private final Map<Class<? extends AItemEvent>, Set<String>> disabledItemsPerEvent = new HashMap<>();
    private final EventGuardStrategyManager strategyManager = new EventGuardStrategyManager();

    public ItemEventTransformerHandler(EventWrapperLib eventWrapperLib, ItemLibConfiguration configuration) {
        super(eventWrapperLib, configuration.getTransformersLoadStrategy(), Event.class, AItemEvent.class, ItemEventTransformer.class);
    }

    @Override
    protected BukkitEventListener<? extends Event> createListener(Class<? extends Event> sourceEventClass) {
        return new ItemBukkitEventListener<>(eventWrapperLib, sourceEventClass);
    }


    public JavaPlugin getPlugin() {
        return eventWrapperLib.getPlugin();
    }
    public EventGuardStrategyManager getStrategyManager() {
        return strategyManager;
    }

    /**
     * Precompile the strategy of this items using the EventGuard that is defined here
     * @return true if this item has an EventGuard object
     */
    public boolean bakeEventGuardStrategyOfItem(Class<? extends AItemEvent> itemEventClass, Item item) {
        // Items without a guard for this event class are not compiled, so findEventGuardStrategy
        // later returns null for them and banPlayer skips them.
        if (!item.hasEventGuard(itemEventClass))
            return false;

        strategyManager.compileOrPullStrategyFromItem(itemEventClass, item);
        return true;
    }


    /**
     * Mark those items as disabled for this type of event.
     * @param eventClass Event class to change
     * @param items List of item to disable.
     */
    public void markItemsAsDisabled(Class<? extends AItemEvent> eventClass, Collection<Item> items) {
        Set<String> itemsToDisable = items.stream().map(Item::getTechnicalName).collect(Collectors.toSet());

        // Duplicates collapse because items are stored by technical name in a set; marking the
        // same item twice has no extra effect.
        disabledItemsPerEvent.computeIfAbsent(eventClass, aClass -> new HashSet<>()).addAll(itemsToDisable);
    }

    /**
     * Remove those items from the list of disabled items.
     * @param eventClass Event class to change
     * @param items List of item to enable.
     */
    public void unmarkItemsAsDisabled(Class<? extends AItemEvent> eventClass, Collection<Item> items) {
        // Without this check, get would return null and removeAll would throw for an event class
        // that was never marked.
        if (!disabledItemsPerEvent.containsKey(eventClass)) return;

        Set<String> disabledItems = disabledItemsPerEvent.get(eventClass);
        Set<String> itemsToEnable = items.stream().map(Item::getTechnicalName).collect(Collectors.toSet());

        disabledItems.removeAll(itemsToEnable);
        // Drops the empty set so containsKey stays a reliable "something is disabled" test.
        if (disabledItems.isEmpty()) {
            disabledItemsPerEvent.remove(eventClass);
        }
    }

    /**
     * Delete the entry of disabled items for this event class.
     * @param eventClass Event class to clear
     */
    public void purgeDisabledItems(Class<? extends AItemEvent> eventClass) {
        disabledItemsPerEvent.remove(eventClass);
    }

    /**
     * Check if an item had been disabled manually for this event class
     * @param eventClass class where to check for disabling
     * @param item Item to check if it is disabled
     * @return true if the item has been marked as disabled
     */
    private boolean isItemMarkedAsDisabled(Class<? extends AItemEvent> eventClass, Item item) {
        // Matching is by technical name only, so two Item instances sharing a name are treated as
        // the same item.
        if (!disabledItemsPerEvent.containsKey(eventClass)) return false;

        Set<String> disabledItems = disabledItemsPerEvent.get(eventClass);
        return disabledItems.contains(item.getTechnicalName());
    }

    /**
     * Check whether an event matches one of the ban filters registered for this player and item.
     * @param player Player who created the event.
     * @param item Item involved in the event
     * @param sourceEventClass Bukkit event
     * @param destinationEventClass event of this type will be created
     * @param itemEvent Instance of an event that will be filtered.
     * @return true if this player is banned.
     */
    boolean isPlayerBanned(Player player, Item item, Class<? extends Event> sourceEventClass, Class<? extends AItemEvent> destinationEventClass, AItemEvent itemEvent) {
        UUID playerUUID = player.getUniqueId();
        if (!filtersPerItemsPerPlayers.containsKey(playerUUID))
            return false;

        Map<String, Set<ItemEventFilterData<?>>> filtersPerItems = filtersPerItemsPerPlayers.get(playerUUID);

        String technicalName = item.getTechnicalName();

        // Filters are stored per technical name, so a ban on one item never affects another item
        // held by the same player.
        Set<ItemEventFilterData<?>> eventFilters = filtersPerItems.get(technicalName);
        if (eventFilters == null)
            return false;

        // A filter applies only when its source and destination classes are supertypes of the
        // event's classes. Any single matching filter bans the player.
        boolean isPlayerBanned = eventFilters.stream()
                .filter(filter -> canFilterBeUsed(sourceEventClass, destinationEventClass, filter))
                .anyMatch(filter -> filter.getFilter().testDestinationEvent(itemEvent));
        return isPlayerBanned;
    }

    /**
     * Purge an item event of the list of items that are banned for this player.
     * @param player Player who created the event.
     * @param itemEvent Instance of an event that will be filtered.
     */
    void purgeItemEventOfBannedItems(Player player, AItemEvent itemEvent) {
        UUID playerUUID = player.getUniqueId();
        if (!filtersPerItemsPerPlayers.containsKey(playerUUID))
            return;

        Map<String, Set<ItemEventFilterData<?>>> filtersPerItems = filtersPerItemsPerPlayers.get(playerUUID);

        // This is a live key view, not a copy. Every item with a pending filter is removed from
        // the event, whether or not that filter would match this event type.
        Set<String> bannedItemTechnicalNames = filtersPerItems.keySet();
        // The event's item list is modified in place, so callers see the pruned list.
        itemEvent.getItems().removeIf(foundItemData -> bannedItemTechnicalNames.contains(foundItemData.getItem().getTechnicalName()));
    }


    /**
     * Ban a player from using an item for some amount of time, if all conditions are met.
     * @param originItemEvent Event created by the player.
     * @param <T> Class of ItemEvent
     */
    public <T extends AItemEvent> void banPlayer(T originItemEvent) {
        Player player = originItemEvent.getPlayer();
        // The runtime class is used, so strategies and disabled marks must be registered for the
        // concrete event class, not a parent.
        Class<T> itemEventClass = (Class<T>) originItemEvent.getClass();

        // Collecting into a set means an item found in several slots creates only one ban, not one
        // per slot.
        Set<Item> items = originItemEvent.getItems().stream()
                .map(FoundItemData::getItem).collect(Collectors.toSet());

        for (Item item : items) {
            if (isItemMarkedAsDisabled(itemEventClass, item))
                continue;

            IEventGuardStrategy<T> strategy = strategyManager.findEventGuardStrategy(itemEventClass, item);
            if (strategy == null)
                continue;

            // Getting objects from strategy
            IItemEventFilter condition = strategy.getFilter(originItemEvent);
            // tests pre-test of condition
            if (!condition.filter(originItemEvent))
                continue;

            // Tick to wait for control event before banning player
            int tickInterval = strategy.getBanDelay(originItemEvent);
            // A zero or negative delay leaves no window to observe a follow-up event, so no ban is
            // created.
            if (tickInterval <= 0)
                // can't do anything if trying to follow a future event
                continue;

            IEventGuardControl<T> control = strategy.getControl(originItemEvent);

            // Creation of the filter needed to check if can stop the ban
            ItemEventFilter<T> filter
                    = new ItemEventFilter<>(
                    Event.class, // Generic value to accept everything received here
                    itemEventClass,
                    (receivedEvent) -> control.areSame(originItemEvent, receivedEvent));

            // One filter and scheduler per item, so each item's ban expires and is cancelled
            // independently.
            banPlayer(player, Collections.singleton(item), filter, tickInterval);
        }
    }

    /**
     * Ban a player from using an item for some amount of time, if all conditions are met.
     * @param player Player who created the event.
     * @param items List of items to block for this player
     * @param filter Filter that must return true on an item that you need to filter
     * @param tickInterval Number of ticks (1/20 of a second) that must be waited before unbanning the player
     */
    private void banPlayer(Player player, Collection<Item> items, ItemEventFilter<?> filter, int tickInterval) {
        UUID playerUUID = player.getUniqueId();

        // Creation of the object that records the filter as well as scheduler to remove it at the end.
        ItemEventFilterData<?> eventFilterData
                = new ItemEventFilterData<>(this , playerUUID, filter, tickInterval);

        Set<String> itemsTechnicalNames = items.stream().map(Item::getTechnicalName).collect(Collectors.toSet());

        Map<String, Set<ItemEventFilterData<?>>> filtersPerItems
                = filtersPerItemsPerPlayers.computeIfAbsent(playerUUID, uuid -> new HashMap<>());

        // The same filter instance is shared by all given items. It is removed per name by
        // unregisterFilter when the scheduler ends or is cancelled.
        itemsTechnicalNames.forEach(technicalName ->
                filtersPerItems.computeIfAbsent(technicalName, s -> new HashSet<>())
                        .add(eventFilterData));

        // start the scheduler that will remove the filter once the delay is over
        eventFilterData.startScheduler(itemsTechnicalNames);
    }

    /**
     * Unban a player from using some items, cancelling the pending filters.
     * @param player Player to unban.
     * @param items List of items to unblock for this player
     */
    public void unbanPlayer(Player player, Collection<Item> items) {
        UUID playerUUID = player.getUniqueId();
        if (!filtersPerItemsPerPlayers.containsKey(playerUUID))
            return; // Nothing to cancel

        Map<String, Set<ItemEventFilterData<?>>> filtersPerItems
                = filtersPerItemsPerPlayers.get(playerUUID);

        Set<String> itemsTechnicalNames = items.stream().map(Item::getTechnicalName).collect(Collectors.toSet());

        itemsTechnicalNames.forEach(technicalName -> {
            if (filtersPerItems.containsKey(technicalName)) {
                Set<ItemEventFilterData<?>> oldFilters = filtersPerItems.get(technicalName);
                // cancels the filter terminator and remove the filter from the registered list
                // everything is taken into account in the functions
                oldFilters.forEach(filter -> filter.cancelScheduler(technicalName));
                // We don't want the itemsTechnicalNames's entry to exist
                filtersPerItems.remove(technicalName);
            }
        });


        // We don't want the Player's UUID's entry to exist if there is no more filter left
        if (filtersPerItems.isEmpty()) {
            filtersPerItemsPerPlayers.remove(playerUUID);
        }
    }


    /**
     * Remove a filter registered for a player and some items, freeing the entries left empty.
     * @param playerUUID UUID of player involved
     * @param technicalName Names of items to filter
     * @param filterData instance of the filter to remove
     */
    void unregisterFilter(UUID playerUUID,
                                  Collection<String> technicalName,
                                  ItemEventFilterData<?> filterData) {
        // Can be reached after unbanPlayer has already removed the player, so a missing entry is
        // normal and is not an error.
        if (!filtersPerItemsPerPlayers.containsKey(playerUUID)) {
            return;
        }

        Map<String, Set<ItemEventFilterData<?>>> filtersPerItems
                = filtersPerItemsPerPlayers.get(playerUUID);

        technicalName.forEach(eachTechnicalName -> {

            Set<ItemEventFilterData<?>> filters = filtersPerItems.get(eachTechnicalName);
            if (filters == null) {
                // Nothing registered for this item, so nothing to remove
                return;
            }

            // Removal relies on ItemEventFilterData equality; other filters on the same item stay
            // active.
            filters.remove(filterData);

            if (filters.isEmpty()) {
                // free the map to contain unused infos about the player-item's region
                filtersPerItems.remove(eachTechnicalName);
            }
        });

        if (filtersPerItems.isEmpty()) {
            // free the map to contain unused infos about the player
            filtersPerItemsPerPlayers.remove(playerUUID);
        }
    }

    /**
     * Say if this event filter can be used by two specific classes
     * @param sourceEventClass Initial bukkit event class involved
     * @param destinationEventClass Custom item event
     * @param eventFilter filter that must be available to be used
     * @return true if this filter can receive those classes (<br>
     *      if the filter's classes are the same or higher in hierarchy in both cases)
     */
    private boolean canFilterBeUsed(Class<? extends Event> sourceEventClass,
                                           Class<? extends AItemEvent> destinationEventClass, ItemEventFilterData<?> eventFilter) {
        // For example, a filter declared with Event.class as its source accepts any Bukkit source
        // event.
        return eventFilter.getFilter().getSourceEventClass().isAssignableFrom(sourceEventClass)
                && eventFilter.getFilter().getDestinationEventClass().isAssignableFrom(destinationEventClass);
    }
}
