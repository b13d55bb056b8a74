/*
 * Generic action bound to the one item event class given to its constructor: for each such event
 * it looks up the item event transformer handler from the event wrapper and asks it to ban the
 * event's player for that event.
 */
package fr.belbelia.itemlib.item.event.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.transformer.EventTransformerManager;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.transformer.handler.ItemEventTransformerHandler;

public class EventGuardAction<T extends AItemEvent> extends EventAction<T> {

    public EventGuardAction(Class<T> itemEventClass) {
        super(itemEventClass, (eventWrapperLib, handle, itemEvent) -> {
            // Get event handler
            EventTransformerManager eventTransformerManager = eventWrapperLib.getEventTransformerManager();
            ItemEventTransformerHandler eventHandler = eventTransformerManager.getEventHandler(ItemEventTransformerHandler.class, false);

            // Ban player for this item event
            eventHandler.banPlayer(itemEvent);
        });
    }
}
