package fr.belbelia.itemlib.item.event.filter.specific;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.belbelia.itemlib.item.event.event.ItemClickEvent;
import fr.belbelia.itemlib.item.event.event.ItemClickEvent.Click;

/**
 * Item event filter fire only when the corresponding
 * {@link fr.belbelia.itemlib.item.event.event.ItemClickEvent} has the same
 * {@link fr.belbelia.itemlib.item.event.event.ItemClickEvent.Click} as the
 * filter.
 */
public class ItemClickEventFilter extends ASpecificItemEventFilter<ItemClickEvent> {

	@Expose
	@SerializedName("click")
	private Click click;

	public ItemClickEventFilter(Click click) {
		this.click = click;
	}

	@Override
	protected boolean filterItemEvent(ItemClickEvent itemEvent) {
		// Equality of the event's click with the configured click decides the result; a null
		// configured click never matches.
		Click eventClick = itemEvent.getClick();
		return eventClick.equals(click);
	}

	@Override
	public Class<ItemClickEvent> getItemEventClass() {
		return ItemClickEvent.class;
	}
}
