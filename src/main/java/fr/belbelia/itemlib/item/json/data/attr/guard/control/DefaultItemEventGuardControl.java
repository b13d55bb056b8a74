/*
 * Serializable guard control that carries no data and, for any event type, hands back whatever
 * default control the given provider supplies.
 */
package fr.belbelia.itemlib.item.json.data.attr.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;

/**
 * Has no equals/hashCode, so separate instances count as distinct entries in a Set of controls.
 */
public class DefaultItemEventGuardControl implements ISerializableEventGuardControl {

    @Override
    public <T extends AItemEvent> IEventGuardControl<T> createControl(AEventGuardControlProvider<T> controlProvider) {
        return controlProvider.getDefaultControl();
    }

    @Override
    public String toString() {
        return "DefaultItemEventGuardControl{}";
    }

}
