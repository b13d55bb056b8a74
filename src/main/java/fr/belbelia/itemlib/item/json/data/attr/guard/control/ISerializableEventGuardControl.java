/*
 * Contract for stored guard-control descriptions that, given the control provider of one event
 * type, produce a typed control for that type.
 */
package fr.belbelia.itemlib.item.json.data.attr.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;

public interface ISerializableEventGuardControl {

    <T extends AItemEvent> IEventGuardControl<T> createControl (AEventGuardControlProvider<T> controlProvider);

}
