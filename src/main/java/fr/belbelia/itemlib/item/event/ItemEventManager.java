/*
 * Keeps, for each item event class, a map from inventory slot to the items to search there, and
 * registers condition/action handlers for those events with the plugin's event manager. Strict
 * listeners register only the slots each item itself declares for the event, while inclusive
 * listeners register every item given by the caller in every given slot. Registering an item for
 * an event and slot also activates each available transformer whose destination is that event, and
 * recursively registers the event's dependencies for the same slot and item. Activating click or
 * drop transformers installs anti-spam listeners at lowest and highest priority. When an event
 * fires, computeFoundItemData reads the player's inventory through the registered slots to build
 * the matched items.
 */
package fr.belbelia.itemlib.item.event;

import fr.belbelia.eventwrapperlib.ConditionActionHandle;
import fr.belbelia.eventwrapperlib.EventListenerView;
import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;
import fr.belbelia.eventwrapperlib.listener.ConditionActionPair;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemClickEvent;
import fr.belbelia.itemlib.item.event.event.ItemDropEvent;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.AlwaysTrueItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.event.guard.ItemEventGuardManager;
import fr.belbelia.itemlib.item.event.listener.AntiItemClickEventAfterItemDropAction;
import fr.belbelia.itemlib.item.event.listener.AntiSpamAfterItemClickAction;
import fr.belbelia.itemlib.item.event.listener.AntiSpamBeforeItemClickAction;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.event.transformer.handler.ItemEventTransformerHandler;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.filter.AnyItemSlotFilter;
import fr.belbelia.itemlib.item.json.data.attr.slot.filter.ItemSlotFilter;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.PlayerInventory;

/**
 * The guard manager and the projectiles manager both receive this instance while it is still being
 * constructed.
 */
public class ItemEventManager {

    public static final long ANTI_SPAM_TICK_DELAY = 2;
    /**
     * Normal-priority config used by every listen overload that takes no config; the two flags are
     * passed to EventListenerConfig as they stand.
     */
    public static final EventListenerConfig DEFAULT_CONFIG = new EventListenerConfig(EventPriority.NORMAL, true, false);
    /**
     * Slot filter from ItemSlotFilter.any(), used by the strict overloads that take no slot
     * filter.
     */
    public static final AnyItemSlotFilter DEFAULT_ITEM_SLOT_FILTER = ItemSlotFilter.any();

    private final ItemLib itemLib;
    private final ItemSlotManager itemSlotManager;
    private final ItemEventTransformerHandler itemEventTransformerHandler;
    private final ItemEventGuardManager itemEventGuardManager;
    /**
     * Event class, then slot, then the items to look for in that slot; seeded from the
     * constructor's items, and the code shown here only adds entries.
     */
    private final Map<Class<? extends AItemEvent>, Map<ItemSlot, Set<Item>>> itemsToSearchPerSlotPerEvent;
    /**
     * Created empty and exposed through getAntiSpamMap; nothing in this class reads or writes its
     * entries.
     */
    private final Map<UUID, Boolean> antiSpamMap;

    /**
     * Off by default; only stored and exposed here through the getter and setter.
     */
    private boolean sendEmptyItemEvents;
    /**
     * Stays null until a transformer with an ItemClickEvent destination is activated, which is
     * what limits the click anti-spam pair to one registration.
     */
    private EventListenerView antiSpamBeforeListener;
    private EventListenerView antiSpamAfterListener;
    private EventListenerView globalListener;
    private ItemProjectilesManager itemProjectilesManager;

    /**
     * Condition for listenEvent that accepts any Event, so no item search or slot check happens
     * before the action.
     */
    private static EventCondition EVENT_CONDITION_ALWAYS_TRUE = new EventCondition(Event.class, (javaPlugin, listenerView, o) -> true);

    /**
     * itemLib is assigned before ItemProjectilesManager is built because that constructor
     * immediately registers a listener through listenEvent on this instance; addTransformers runs
     * last, once every field is set.
     */
    public ItemEventManager(ItemLib itemLib, ItemEventTransformerHandler itemEventTransformerHandler, ItemSlotManager itemSlotManager, Collection<Item> items) {
        this.itemLib = itemLib;
        this.itemSlotManager = itemSlotManager;
        this.sendEmptyItemEvents = false;
        this.itemEventTransformerHandler = itemEventTransformerHandler;
        this.itemEventGuardManager = new ItemEventGuardManager(itemLib, this, itemEventTransformerHandler);
        this.itemsToSearchPerSlotPerEvent = computeItemsToSearchPerSlotPerEvent(items);
        this.antiSpamMap = new HashMap<>();
        this.itemProjectilesManager = new ItemProjectilesManager(this.itemLib, this);

        addTransformers(items);
    }

    /**
     * Activates the transformer in the handler, then installs anti-spam listeners depending on its
     * source and destination classes.
     */
    public void addTransformer(ItemEventTransformer<? extends Event, ? extends AItemEvent> transformer) {
        Class<? extends Event> sourceEventClass = transformer.getSourceClass();
        Class<? extends AItemEvent> destinationEventClass = transformer.getDestinationEventClass();

        itemEventTransformerHandler.useTransformer(transformer);

        // Each call with a PlayerDropItemEvent to ItemDropEvent transformer registers a new
        // highest-priority AntiItemClickEventAfterItemDropAction and stores its view in
        // antiSpamAfterListener.
        if (sourceEventClass.equals(PlayerDropItemEvent.class) && destinationEventClass.equals(ItemDropEvent.class)) {
            this.antiSpamAfterListener = listenEvent(new AntiItemClickEventAfterItemDropAction(), new EventListenerConfig(EventPriority.HIGHEST, false, false)).getListenerView();
        }
        // The null check makes the click pair register only once: one action at lowest priority,
        // before normal handlers, and one at highest priority, after them.
        if (this.antiSpamBeforeListener == null && destinationEventClass.equals(ItemClickEvent.class)) {
            this.antiSpamBeforeListener = listenEvent(new AntiSpamBeforeItemClickAction(), new EventListenerConfig(EventPriority.LOWEST, false, false)).getListenerView();
            this.antiSpamAfterListener = listenEvent(new AntiSpamAfterItemClickAction(), new EventListenerConfig(EventPriority.HIGHEST, false, false)).getListenerView();
        }
    }

    /**
     * Every listenEventStrictly overload ends in the four-argument collection version, filling in
     * DEFAULT_ITEM_SLOT_FILTER and DEFAULT_CONFIG where they are missing.
     */
    public <T extends AItemEvent> ConditionActionHandle listenEventStrictly(Item itemToListen, EventAction<T> action) {
        return listenEventStrictly(itemToListen, action, DEFAULT_CONFIG);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventStrictly(ItemSlotFilter slotFilter, Item itemToListen, EventAction<T> action) {
        return listenEventStrictly(slotFilter, itemToListen, action, DEFAULT_CONFIG);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventStrictly(Item itemToListen, EventAction<T> action, EventListenerConfig config) {
        return listenEventStrictly(Collections.singleton(itemToListen), action, config);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventStrictly(ItemSlotFilter slotFilter, Item itemToListen, EventAction<T> action, EventListenerConfig config) {
        return listenEventStrictly(slotFilter, Collections.singleton(itemToListen), action, config);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventStrictly(Collection<Item> items, EventAction<T> action) {
        return listenEventStrictly(DEFAULT_ITEM_SLOT_FILTER, items, action);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventStrictly(ItemSlotFilter slotFilter, Collection<Item> items, EventAction<T> action) {
        return listenEventStrictly(slotFilter, items, action, DEFAULT_CONFIG);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventStrictly(Collection<Item> items, EventAction<T> action, EventListenerConfig config) {
        return listenEventStrictly(DEFAULT_ITEM_SLOT_FILTER, items, action, config);
    }

    /**
     * Unlike the inclusive variant, this adds a strict guard strategy for the items and relies on
     * each item's own slot declarations for the event.
     */
    public <T extends AItemEvent> ConditionActionHandle listenEventStrictly(ItemSlotFilter slotFilter, Collection<Item> items, EventAction<T> action, EventListenerConfig config) {
        Class<T> eventClass = action.getEventClass();
        this.itemEventGuardManager.addEventGuardStrategyStrictly(eventClass, items);
        this.itemEventGuardManager.enableEventGuard(eventClass);

        // Only slots where an item declares eventClass are registered; an item declaring
        // ItemClickEvent on slots A and B yields {A: [item], B: [item]}.
        Map<ItemSlot, Set<Item>> itemsToSearchPerSlot = computeItemsToSearchPerSlot(items, eventClass);
        itemsToSearchPerSlot.forEach((itemSlot, itemsForSlot) -> itemsForSlot.forEach(item -> strictlyRegisterItemToListenWithSpecificEventAndSlot(eventClass, itemSlot, item)));

        // Matches when any found item is one of items, sits in a slot accepted by slotFilter,
        // declares eventClass for that slot and passes its own verifyListenedEventCondition; an
        // event with no found items never matches, because anyMatch on an empty stream is false.
        EventCondition<T> condition = new EventCondition<T>(eventClass, (javaPlugin, view, aItemEvent) -> aItemEvent.getItems().stream().anyMatch(foundItemData -> {
            Item item = foundItemData.getItem();
            ItemSlot slot = foundItemData.getSlot();
            if (items.contains(item) && slotFilter.test(slot)) {
                if (!item.hasEventForSlot(eventClass, slot)) {
                    return false;
                } else {
                    return item.verifyListenedEventCondition(aItemEvent, slot);
                }
            } else {
                return false;
            }
        }));

        // The action is wrapped together with the same slot filter the condition used.
        ItemStrictEventActionWrapper<T> strictWrapperAction = new ItemStrictEventActionWrapper<>(action, slotFilter);
        ConditionActionPair<T> conditionActionPair = new ConditionActionPair<T>(condition, strictWrapperAction);

        EventListenerView listenerView = this.itemLib.getEventManager().registerEventHandler(conditionActionPair, config);

        // The handle bundles the pair with the view returned on registration.
        return new ConditionActionHandle(conditionActionPair, listenerView);
    }


    /**
     * Every listenEventInclusively overload turns single values into singleton lists and ends in
     * the five-argument version, with DEFAULT_CONFIG and an AlwaysTrueItemEventFilter filled in
     * where missing.
     */
    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(ItemSlot itemSlot, Item item, EventAction<T> action) {
        return listenEventInclusively(Collections.singletonList(itemSlot), Collections.singletonList(item), action);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(Collection<ItemSlot> itemSlots, Item item, EventAction<T> action) {
        return listenEventInclusively(itemSlots, Collections.singletonList(item), action);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(ItemSlot itemSlot, Collection<Item> items, EventAction<T> action) {
        return listenEventInclusively(Collections.singletonList(itemSlot), items, action);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(Collection<ItemSlot> itemSlots, Collection<Item> items, EventAction<T> action) {
        return listenEventInclusively(itemSlots, items, action, DEFAULT_CONFIG);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(ItemSlot itemSlot, Item item, EventAction<T> action, EventListenerConfig config) {
        return listenEventInclusively(Collections.singletonList(itemSlot), Collections.singletonList(item), action, config);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(Collection<ItemSlot> itemSlots, Item item, EventAction<T> action, EventListenerConfig config) {
        return listenEventInclusively(itemSlots, Collections.singletonList(item), action, config);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(ItemSlot itemSlot, Collection<Item> items, EventAction<T> action, EventListenerConfig config) {
        return listenEventInclusively(Collections.singletonList(itemSlot), items, action, config);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(Collection<ItemSlot> itemSlots, Collection<Item> items, EventAction<T> action, EventListenerConfig config) {
        return listenEventInclusively(itemSlots, items, action, config, new AlwaysTrueItemEventFilter());
    }

    /**
     * Every item is registered in every given slot whether or not the item declares the event
     * there, and the item's own event condition is not consulted.
     */
    public <T extends AItemEvent> ConditionActionHandle listenEventInclusively(Collection<ItemSlot> itemSlots, Collection<Item> items, EventAction<T> action, EventListenerConfig config, IItemEventFilter filter) {
        Class<T> eventClass = action.getEventClass();

        // The guard is enabled for the event class, but unlike the strict path no guard strategy
        // is added for the items.
        this.itemEventGuardManager.enableEventGuard(eventClass);

        registerItemToListen(Collections.singletonList(eventClass), itemSlots, items);

        // The filter is checked first; then a found item counts only if both its slot and its item
        // are in the given collections, so item X found in slot S2 does not match when itemSlots
        // is [S1].
        EventCondition<T> condition = new EventCondition<T>(eventClass, (javaPlugin, view, aItemEvent) -> {
            if (!filter.filter(aItemEvent)) {
                return false;
            }
            return aItemEvent.getItems().stream().anyMatch(foundItemData ->
                    itemSlots.contains(foundItemData.getSlot()) && items.contains(foundItemData.getItem())
            );
        });
        ConditionActionPair<T> conditionActionPair = new ConditionActionPair<T>(condition, action);
        EventListenerView listenerView = this.itemLib.getEventManager().registerEventHandler(conditionActionPair, config);

        return new ConditionActionHandle(conditionActionPair, listenerView);
    }

    /**
     * Registers the action with no item registration and no guard, so it is not tied to any item
     * or slot.
     */
    public <T extends AItemEvent> ConditionActionHandle listenEvent(EventAction<T> action) {
        return listenEvent(action, DEFAULT_CONFIG);
    }

    public <T extends AItemEvent> ConditionActionHandle listenEvent(EventAction<T> action, EventListenerConfig config) {
        ConditionActionPair<T> conditionActionPair = new ConditionActionPair<T>(EVENT_CONDITION_ALWAYS_TRUE, action);
        EventListenerView listenerView = this.itemLib.getEventManager().registerEventHandler(conditionActionPair, config);

        return new ConditionActionHandle(conditionActionPair, listenerView);
    }

    /**
     * Registers the full cross product: two event classes, three slots and one item give six
     * calls.
     */
    public void registerItemToListen(Collection<Class<? extends AItemEvent>> eventClasses, Collection<ItemSlot> itemSlots, Collection<Item> items) {
        eventClasses.forEach(eventClass -> {
            itemSlots.forEach(itemSlot -> {
                items.forEach(item -> {
                    strictlyRegisterItemToListenWithSpecificEventAndSlot(eventClass, itemSlot, item);
                });
            });
        });
    }

    /**
     * Registers each item for every event and slot it declares itself.
     */
    public void strictlyRegisterItemToListen(Collection<Item> items) {
        Map<Class<? extends AItemEvent>, Map<ItemSlot, Set<Item>>> itemsToSearchPerSlotPerEventTmp = computeItemsToSearchPerSlotPerEvent(items);

        itemsToSearchPerSlotPerEventTmp.forEach((eventClass, itemsPerSlot) -> {
            itemsPerSlot.forEach((itemSlot, itemsForSlot) -> {
                itemsForSlot.forEach(item -> strictlyRegisterItemToListenWithSpecificEventAndSlot(eventClass, itemSlot, item));
            });
        });
    }

    /**
     * Same as strictlyRegisterItemToListen, but limited to the slots where the items declare this
     * one event class.
     */
    public void strictlyRegisterItemToListenWithSpecificEvent(Class<? extends AItemEvent> eventClass, Collection<Item> items) {
        Map<ItemSlot, Set<Item>> itemsToSearchPerSlot = computeItemsToSearchPerSlot(items, eventClass);
        itemsToSearchPerSlot.forEach((itemSlot, itemsForSlot) -> {
            itemsForSlot.forEach(item -> strictlyRegisterItemToListenWithSpecificEventAndSlot(eventClass, itemSlot, item));
        });
    }

    /**
     * Core registration reached by every register and listen path; the item set ignores an item
     * that is already present.
     */
    public void strictlyRegisterItemToListenWithSpecificEventAndSlot(Class<? extends AItemEvent> eventClass, ItemSlot slot, Item item) {
        Set<ItemEventTransformer> availableTransformers = itemEventTransformerHandler.getAvailableTransformers();
        itemsToSearchPerSlotPerEvent.computeIfAbsent(eventClass, k -> new HashMap<>()).computeIfAbsent(slot, k -> new HashSet<>()).add(item);

        // Re-activates each matching transformer on every call, including for dependency events
        // reached through the recursion below.
        availableTransformers.stream().filter(transformer -> transformer.getDestinationEventClass().equals(eventClass)).forEach(this::addTransformer);

        // Events this one depends on must be listened for the same slot and item too
        Set<Class<? extends AItemEvent>> eventDependencies = ItemEventDependencies.getDependencies(eventClass);
        // Recursion continues only through dependency sets and ends when an event class has none.
        eventDependencies.forEach(itemEventDependencyClass -> strictlyRegisterItemToListenWithSpecificEventAndSlot(itemEventDependencyClass, slot, item));
    }

    /**
     * Searches every fetchable slot known to the slot manager.
     */
    public Set<FoundItemData> computeFoundItemData(Class<? extends AItemEvent> eventClass, Player player) {
        return computeFoundItemData(eventClass, player, itemSlotManager.getFetchableItemSlots());
    }

    /**
     * Returns an empty set for a null or offline player.
     */
    public Set<FoundItemData> computeFoundItemData(Class<? extends AItemEvent> eventClass, Player player, Collection<FetchableItemSlot> validItemSlots) {
        Set<FoundItemData> foundItemsData = new HashSet<>();
        if (player != null && player.isOnline()) {
            PlayerInventory playerInventory = player.getInventory();

            // The map returned for eventClass is used directly, so the event class must already
            // have been registered through one of the methods above.
            Map<ItemSlot, Set<Item>> itemsToSearchPerSlot = itemsToSearchPerSlotPerEvent.get(eventClass);
            itemsToSearchPerSlot.forEach((itemSlot, itemsToSearchInSlot) -> {
                // Slots outside validItemSlots are skipped; the cast below relies on any slot that
                // passes this check being a FetchableItemSlot.
                if (!validItemSlots.contains(itemSlot)) {
                    return;
                }
                FetchableItemSlot fetchableItemSlot = (FetchableItemSlot) itemSlot;
                fetchableItemSlot.getItemStacks(playerInventory).forEach(itemStack -> {
                    // The stack is matched only against the items registered for this slot; null
                    // means no match, and each matching stack adds one entry.
                    Item foundItem = this.itemLib.getItemManager().getItemAmong(itemStack, itemsToSearchInSlot);
                    if (foundItem != null) {
                        foundItemsData.add(new FoundItemData(foundItem, itemStack, itemSlot));
                    }
                });
            });
        }
        return foundItemsData;
    }

    /**
     * Union of the event classes across all of the item's slot groups; duplicates collapse in the
     * set.
     */
    public Set<Class<? extends AItemEvent>> getStrictlyListenedEvents(Item item) {
        return item.getListenedSlotsEvents()
                .stream()
                .flatMap(itemSlotsEvents -> itemSlotsEvents.getEventsClass().stream())
                .collect(Collectors.toSet());
    }

    public boolean isSendEmptyItemEvents() {
        return sendEmptyItemEvents;
    }

    public void setSendEmptyItemEvents(boolean sendEmptyItemEvents) {
        this.sendEmptyItemEvents = sendEmptyItemEvents;
    }

    public Map<UUID, Boolean> getAntiSpamMap() {
        return antiSpamMap;
    }

    public ItemProjectilesManager getItemProjectilesManager() {
        return this.itemProjectilesManager;
    }

    public ItemEventGuardManager getItemEventGuardManager() {
        return itemEventGuardManager;
    }

    /**
     * For each event class the item declares, activates the available transformers with that
     * destination, which can also install anti-spam listeners through addTransformer.
     */
    public void addTransformerOf(Item item) {
        Set<ItemEventTransformer> availableTransformers = itemEventTransformerHandler.getAvailableTransformers();
        item.getListenedSlotsEvents()
                .stream()
                .flatMap(itemSlotsEvents -> itemSlotsEvents.getEventsClass().stream())
                .forEach(eventClass -> availableTransformers.stream()
                        .filter(transformer -> transformer.getDestinationEventClass().equals(eventClass))
                        .forEach(this::addTransformer)
                );
    }

    private void addTransformers(Collection<Item> items) {
        items.forEach(this::addTransformerOf);
    }


    /**
     * An item declaring events [E1, E2] on slots [S1] produces E1: {S1: [item]} and E2: {S1:
     * [item]}.
     */
    private Map<Class<? extends AItemEvent>, Map<ItemSlot, Set<Item>>> computeItemsToSearchPerSlotPerEvent(Collection<Item> items) {
        Map<Class<? extends AItemEvent>, Map<ItemSlot, Set<Item>>> itemsToSearchPerSlotPerEventTmp = new HashMap<>();
        items.forEach(item -> item.getListenedSlotsEvents().forEach(itemSlotsEvents -> {
            List<Class<? extends AItemEvent>> eventsClass = itemSlotsEvents.getEventsClass();
            List<ItemSlot> slots = itemSlotsEvents.getSlots();
            slots.forEach(slot -> {
                eventsClass.forEach(eventClass -> {
                    Map<ItemSlot, Set<Item>> itemsToSearchPerSlot = itemsToSearchPerSlotPerEventTmp.computeIfAbsent(eventClass, k -> new HashMap<>());
                    Set<Item> itemsToSearch = itemsToSearchPerSlot.computeIfAbsent(slot, k -> new HashSet<>());
                    itemsToSearch.add(item);
                });
            });
        }));
        return itemsToSearchPerSlotPerEventTmp;
    }

    /**
     * Same shape as computeItemsToSearchPerSlotPerEvent, but only slot groups containing
     * focusedClass contribute, and only under that class.
     */
    private Map<ItemSlot, Set<Item>> computeItemsToSearchPerSlot(Collection<Item> items, Class<? extends AItemEvent> focusedClass) {
        Map<ItemSlot, Set<Item>> itemsToSearchPerSlot = new HashMap<>();
        items.forEach(item -> {
            item.getListenedSlotsEvents().forEach(itemSlotsEvents -> {
                List<Class<? extends AItemEvent>> eventsClass = itemSlotsEvents.getEventsClass();
                // Skips slot groups that do not declare focusedClass.
                if (!eventsClass.contains(focusedClass)) {
                    return;
                }

                List<ItemSlot> slots = itemSlotsEvents.getSlots();
                slots.forEach(slot -> {
                    eventsClass.forEach(eventClass -> {
                        if (!eventClass.equals(focusedClass)) {
                            return;
                        }

                        Set<Item> itemsToSearch = itemsToSearchPerSlot.computeIfAbsent(slot, k -> new HashSet<>());
                        itemsToSearch.add(item);
                    });
                });
            });
        });
        return itemsToSearchPerSlot;
    }

}
