package fr.belbelia.itemlib.item.event.guard.provider;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

/**
 * Base implementation of {@link AEventGuardControlProvider} that registers no label.
 * @param <T> - Event type, see {@link AItemEvent}
 */
public class EmptyEventGuardControlProvider<T extends AItemEvent> extends AEventGuardControlProvider<T> {

    /**
     * Since no label is registered, both the default and the all control always return true.
     */
    public EmptyEventGuardControlProvider(Class<T> itemEventClass) {
        super(itemEventClass);
    }

    @Override
    protected void initialize() { }

}
