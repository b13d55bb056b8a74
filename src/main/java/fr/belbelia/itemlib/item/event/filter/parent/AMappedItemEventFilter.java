package fr.belbelia.itemlib.item.event.filter.parent;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

/**
 * Splits filtering into two steps: extract a value V from the event, then test that value.
 */
public abstract class AMappedItemEventFilter<V> implements IItemEventFilter {

    /**
     * Used to transform an AItemEvent into an instance of V
     * @param itemEvent the AItemEvent
     * @return the value calculated with the AItemEvent
     */
    protected abstract V mapEvent(AItemEvent itemEvent);

    /**
     * Filters the value v calculated with the AItemEvent
     */
    protected abstract boolean filterValue(V v);

    @Override
    public boolean filter(AItemEvent itemEvent) {
        // mapEvent may return null, and filterValue then receives that null.
        V value = mapEvent(itemEvent);
        return filterValue(value);
    }
}
