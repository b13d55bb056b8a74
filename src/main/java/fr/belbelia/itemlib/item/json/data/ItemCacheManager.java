/*
 * Turns an item's list of slot-event entries into three lookup maps keyed by event class: the
 * slots listened to for each event, the single guard strategy per event, and the filter per event
 * and slot. bakeCacheMaps must run before any query, and Item calls it in every constructor; the
 * queries then only read the maps. Keys that are missing yield empty set, false, null or a passing
 * result, never an exception.
 */
package fr.belbelia.itemlib.item.json.data;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.json.data.attr.ItemSlotsEvents;
import fr.belbelia.itemlib.item.json.data.attr.guard.strategy.ISerializableEventGuardStrategy;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ItemCacheManager {
    private final List<ItemSlotsEvents> listenedSlotsEvents;
    /**
     * Union of the slots from every entry that lists the event.
     */
    private final Map<Class<? extends AItemEvent>, Set<ItemSlot>> slotsPerEvents = new HashMap<>();

    /**
     * At most one guard per event class across all entries; a second one is rejected while baking.
     */
    private final Map<Class<? extends AItemEvent>, ISerializableEventGuardStrategy> cachedEventGuard = new HashMap<>();

    /**
     * When two entries give a filter for the same event and slot, the later entry in the list
     * wins.
     */
    private final Map<Class<? extends AItemEvent>, Map<ItemSlot, IItemEventFilter>> cachedConditions = new HashMap<>();

    /**
     * Package-private so only this package creates managers; the list is kept by reference.
     */
    ItemCacheManager(List<ItemSlotsEvents> listenedSlotsEvents) {
        this.listenedSlotsEvents = listenedSlotsEvents;
    }

    /**
     * Clears first so a second bake rebuilds from the current list instead of adding to old data.
     * Example: entry A with events E1, E2, slot S1 and guard G, then entry B with event E1 and
     * slot S2, give slots E1 to {S1, S2} and E2 to {S1}, and guard G for both E1 and E2.
     */
    void bakeCacheMaps(String itemTechnicalName) {
        slotsPerEvents.clear();
        cachedEventGuard.clear();
        cachedConditions.clear();
        for (ItemSlotsEvents listenedSlotsEvent : listenedSlotsEvents) {
            List<Class<? extends AItemEvent>> eventsClass = listenedSlotsEvent.getEventsClass();
            List<ItemSlot> slots = listenedSlotsEvent.getSlots();
            Optional<ISerializableEventGuardStrategy> eventGuardStrategyData = listenedSlotsEvent.getEventGuardStrategyData();
            for (Class<? extends AItemEvent> eventClass : eventsClass) {
                slotsPerEvents.computeIfAbsent(eventClass, aClass -> new HashSet<>()).addAll(slots);
                // A guard on an entry applies to every event class that entry lists.
                if (eventGuardStrategyData.isPresent()) {
                    if (cachedEventGuard.containsKey(eventClass)) {
                        throw new IllegalStateException(String.format("There is already an event guard specified for this item and event '%s'", eventClass.getName()));
                    }
                    cachedEventGuard.put(eventClass, eventGuardStrategyData.get());
                }
                Optional<IItemEventFilter> conditionOptional = listenedSlotsEvent.getCondition();
                // continue skips only the condition step; the slots and guard for this event were
                // already recorded above.
                if (!conditionOptional.isPresent()) continue;
                IItemEventFilter filter = conditionOptional.get();
                for (ItemSlot slot : slots) {
                    cachedConditions.computeIfAbsent(eventClass, aClass -> new HashMap<>())
                            .put(slot, filter);
                }
            }
        }
    }

    public List<ItemSlotsEvents> getListenedSlotsEvents() {
        return Collections.unmodifiableList(listenedSlotsEvents);
    }

    public <T extends AItemEvent> Set<ItemSlot> getSlotsForEvent(Class<T> eventClass) {
        // The fresh empty set keeps callers from changing the cache for unknown events; a known
        // event returns the cached set itself.
        if (!slotsPerEvents.containsKey(eventClass)) return new HashSet<>();
        return slotsPerEvents.get(eventClass);
    }

    public boolean hasEventForSlot(Class<? extends AItemEvent> eventClass, ItemSlot slot) {
        if (!slotsPerEvents.containsKey(eventClass)) return false;
        return getSlotsForEvent(eventClass).contains(slot);
    }

    public ISerializableEventGuardStrategy getEventGuardLabelsForEvent(Class<? extends AItemEvent> eventClass) {
        if (!cachedEventGuard.containsKey(eventClass)) return null;
        return cachedEventGuard.get(eventClass);
    }

    public boolean hasEventGuard(Class<? extends AItemEvent> eventClass) {
        return cachedEventGuard.containsKey(eventClass);
    }

    public boolean verifyListenedEventCondition(AItemEvent itemEvent, ItemSlot itemSlot) {
        Class<? extends AItemEvent> itemEventClass = itemEvent.getClass();
        // Lookup uses the event's exact runtime class, so a filter registered for a parent event
        // class does not apply to a subclass instance; with no filter for the event or the slot,
        // the event passes.
        if (!cachedConditions.containsKey(itemEventClass)) return true;
        Map<ItemSlot, IItemEventFilter> conditionsPerSlots = cachedConditions.get(itemEventClass);
        if (!conditionsPerSlots.containsKey(itemSlot)) return true;
        IItemEventFilter filter = conditionsPerSlots.get(itemSlot);
        return filter.filter(itemEvent);
    }

}
