/*
 * Bundles a list of item event classes with a list of item slots, plus an optional event filter
 * and optional serializable guard strategy data. The two lists are kept as the very references
 * passed in and handed back by the getters, so a change made through either side is seen by the
 * other. The filter and strategy are only read, through Optionals.
 */
package fr.belbelia.itemlib.item.json.data.attr;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.json.data.attr.guard.strategy.ISerializableEventGuardStrategy;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ItemSlotsEvents {
    private final List<Class<? extends AItemEvent>> eventsClass;
    private final List<ItemSlot> slots;
    private final Optional<IItemEventFilter> condition;
    private final Optional<ISerializableEventGuardStrategy> eventGuardStrategyData;

    public ItemSlotsEvents (List<Class<? extends AItemEvent>> eventsClass, List<ItemSlot> slots, IItemEventFilter condition, ISerializableEventGuardStrategy eventGuardStrategyData) {
        this.eventsClass = eventsClass;
        this.slots = slots;
        // A null filter or strategy becomes an empty Optional, so callers test for presence
        // instead of null.
        this.condition = Optional.ofNullable(condition);
        this.eventGuardStrategyData = Optional.ofNullable(eventGuardStrategyData);
    }

    public ItemSlotsEvents (List<Class<? extends AItemEvent>> eventsClass, List<ItemSlot> slots) {
        this(eventsClass, slots, null, null);
    }

    /**
     * Starts with empty mutable lists and with no filter or strategy.
     */
    public ItemSlotsEvents () { this(new ArrayList<>(), new ArrayList<>(), null, null);}

    public List<Class<? extends AItemEvent>> getEventsClass() {
        return this.eventsClass;
    }
    public List<ItemSlot> getSlots() {
        return this.slots;
    }
    public Optional<IItemEventFilter> getCondition() { return this.condition; }
    public Optional<ISerializableEventGuardStrategy> getEventGuardStrategyData() { return this.eventGuardStrategyData; }
}
