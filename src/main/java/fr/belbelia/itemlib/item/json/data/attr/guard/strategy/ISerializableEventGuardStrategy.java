/*
 * Contract for stored guard-strategy descriptions that build a typed strategy for a given event
 * class, with the manager supplying per-event control providers.
 */
package fr.belbelia.itemlib.item.json.data.attr.guard.strategy;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.strategy.IEventGuardStrategy;
import fr.belbelia.itemlib.item.event.transformer.handler.EventGuardStrategyManager;

public interface ISerializableEventGuardStrategy {

    <T extends AItemEvent> IEventGuardStrategy<T> createStrategy (EventGuardStrategyManager strategyManager, Class<T> itemEventClass);

}
