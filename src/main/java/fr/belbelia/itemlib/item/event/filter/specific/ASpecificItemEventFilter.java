package fr.belbelia.itemlib.item.event.filter.specific;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;

/**
 * This filter filters only specific event type, those one must extends the
 * {@link AItemEvent} class in order to specify in which conditions the filter
 * works.
 *
 * If the {@link ASpecificItemEventFilter#getItemEventClass()} returns
 * {@code null}, the filter always evaluates to {@code true} as if there was no
 * type specification.
 *
 * If the currently processed item event is being assigned from the target item
 * event type
 * ({@code this.getItemEventClass().isAssignableFrom(itemEvent.getClass)}), the
 * value of the filter is directly returned from
 * {@link ASpecificItemEventFilter#filterItemEvent(AItemEvent)}, else
 * {@code true} is returned since we could not determine the requested value for
 * the filter.
 *
 * @param <T> The type of the specific item event to handle.
 */
public abstract class ASpecificItemEventFilter<T extends AItemEvent> implements IItemEventFilter {

	/**
	 * Filter the item event depending on its specific type.
	 *
	 * @param itemEvent The item event to filter.
	 * @return The result of the predicate applied on the specific item event.
	 */
	protected abstract boolean filterItemEvent(T itemEvent);

	public abstract Class<T> getItemEventClass();

	@Override
	public boolean filter(AItemEvent itemEvent) {
		Class<T> itemEventClass = getItemEventClass();

		// With no target type the filter does not restrict anything and lets the event through.
		if (itemEventClass == null) return true;

		@SuppressWarnings("unchecked")
		Class<? extends AItemEvent> receivedItemEventClass = (Class<? extends AItemEvent>) itemEvent.getClass();
		// Events of unrelated types pass rather than fail, so this filter only narrows the events
		// of its own type and its subtypes.
		if (!itemEventClass.isAssignableFrom(receivedItemEventClass)) return true;

		// The cast cannot fail here because the assignability check above has already passed.
		T castedItemEvent = itemEventClass.cast(itemEvent);
		return filterItemEvent(castedItemEvent);
	}
}
