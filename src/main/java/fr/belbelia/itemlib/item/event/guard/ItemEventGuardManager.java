package fr.belbelia.itemlib.item.event.guard;

import fr.belbelia.eventwrapperlib.ConditionActionHandle;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.ItemLibConfiguration;
import fr.belbelia.itemlib.item.event.ItemEventManager;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.AlwaysTrueItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;
import fr.belbelia.itemlib.item.event.guard.strategy.IEventGuardStrategy;
import fr.belbelia.itemlib.item.event.guard.strategy.SimpleEventGuardStrategy;
import fr.belbelia.itemlib.item.event.listener.EventGuardAction;
import fr.belbelia.itemlib.item.event.transformer.handler.EventGuardStrategyManager;
import fr.belbelia.itemlib.item.event.transformer.handler.ItemEventTransformerHandler;
import fr.belbelia.itemlib.item.json.data.Item;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.event.EventPriority;

/**
 * Class managing custom item event guard.
 */
public class ItemEventGuardManager {

	private final ItemLib itemLib;
	private final ItemEventManager itemEventManager;
	private final ItemEventTransformerHandler itemEventTransformerHandler;
	/**
	 * One listener handle per guarded event class; an entry here means the guard is enabled for
	 * that class.
	 */
	private final Map<Class<? extends AItemEvent>, ConditionActionHandle> handlesPerGuardedEvents;

	public ItemEventGuardManager(ItemLib itemLib, ItemEventManager itemEventManager, ItemEventTransformerHandler itemEventTransformerHandler) {
		this.handlesPerGuardedEvents = new HashMap<>();
		this.itemLib = itemLib;
		this.itemEventManager = itemEventManager;
		this.itemEventTransformerHandler = itemEventTransformerHandler;
		ItemLibConfiguration configuration = itemLib.getConfiguration();
		// Providers declared in the configuration are registered at construction, before any
		// strategy can be added for them.
		Set<? extends AEventGuardControlProvider<? extends AItemEvent>> moreEventGuardControlProviders = configuration.getMoreEventGuardControlProviders();
		moreEventGuardControlProviders.forEach(this::registerEventControlProvider);
	}

	/**
	 * Register the provider.
	 * @param controlProvider Control provider to register.
	 */
	public void registerEventControlProvider(AEventGuardControlProvider<? extends AItemEvent> controlProvider) {
		EventGuardStrategyManager strategyManager = itemEventTransformerHandler.getStrategyManager();
		strategyManager.registerEventControlProvider(controlProvider);
	}

	///////////////////////////////////////////////////////// Setup guard's strategies.

	/**
	 * Register a new strategy to apply on every item for a given event type, with
	 * a given minimum interval.
	 *
	 * @param itemEventClass The event to bind the strategy.
	 * @param minimumIntervalBetween Minimum interval between two fires of the event.
	 * @param <T> Type of the event to bind the strategy.
	 */
	public <T extends AItemEvent> void addEventGuardStrategyGlobally(Class<T> itemEventClass, int minimumIntervalBetween) {
		// Uses IEventGuardControl.defaultControl() as the control for cancelled events.
		addEventGuardStrategyGlobally(itemEventClass, minimumIntervalBetween, IEventGuardControl.defaultControl());
	}

	/**
	 * Register a new strategy to apply on every item for a given event type, with
	 * a given minimum interval.
	 *
	 * @param itemEventClass The event to bind the strategy.
	 * @param minimumIntervalBetween Minimum interval between two fires of the event.
	 * @param guardControl Control to use upon event cancellation.
	 * @param <T> Type of the event to bind the strategy.
	 */
	public <T extends AItemEvent> void addEventGuardStrategyGlobally(Class<T> itemEventClass, int minimumIntervalBetween, IEventGuardControl<T> guardControl) {
		// An AlwaysTrueItemEventFilter makes the strategy apply to every occurrence of the event.
		addEventGuardStrategyGlobally(itemEventClass, minimumIntervalBetween, new AlwaysTrueItemEventFilter(), guardControl);
	}

	/**
	 * Register a new strategy to apply on every item for a given event type, with
	 * a given minimum interval.
	 *
	 * @param itemEventClass The event to bind the strategy.
	 * @param minimumIntervalBetween Minimum interval between two fires of the event.
	 * @param filter The filter to use on strategy.
	 * @param guardControl Control to use upon event cancellation.
	 * @param <T> Type of the event to bind the strategy.
	 */
	public <T extends AItemEvent> void addEventGuardStrategyGlobally(Class<T> itemEventClass, int minimumIntervalBetween, IItemEventFilter filter, IEventGuardControl<T> guardControl) {
		// Wraps the interval, filter and control into a SimpleEventGuardStrategy, then registers
		// it globally.
		addEventGuardStrategyGlobally(itemEventClass, new SimpleEventGuardStrategy(minimumIntervalBetween, filter, guardControl));
	}

	/**
	 * Register a new strategy to apply on every item for a given event type.
	 *
	 * @param itemEventClass The event to bind the strategy.
	 * @param guardStrategy The strategy to use with the event.
	 * @param <T> The type of the event to bind the strategy.
	 */
	public <T extends AItemEvent> void addEventGuardStrategyGlobally(Class<T> itemEventClass, IEventGuardStrategy<T> guardStrategy) {
		EventGuardStrategyManager strategyManager = itemEventTransformerHandler.getStrategyManager();
		// Global strategies are keyed by event class only, unlike the inclusive ones, which are
		// keyed by item technical names.
		strategyManager.registerGlobalStrategy(itemEventClass, guardStrategy);
	}

	/**
	 * Remove the strategy associated to the given event for all items.
	 * @param itemEventClass The event to bind the strategy.
	 * @param <T> The type of the event to bind the strategy.
	 */
	public <T extends AItemEvent> void removeEventGuardStrategyGlobally(Class<T> itemEventClass) {
		EventGuardStrategyManager strategyManager = itemEventTransformerHandler.getStrategyManager();
		strategyManager.unregisterGlobalStrategy(itemEventClass);
	}

	/**
	 * Register a new strategy to apply on the provided item for a given event type.
	 *
	 * @param itemEventClass The event to bind the strategy.
	 * @param item The item to bind the strategy.
	 * @param guardStrategy The strategy to use with the event and the item.
	 * @param <T> The type of the event to bind the strategy.
	 */
	public <T extends AItemEvent> void addEventGuardStrategyInclusively(Class<T> itemEventClass, Item item, IEventGuardStrategy<T> guardStrategy) {
		// Delegates with a one-element set so single and multiple items take the same path.
		addEventGuardStrategyInclusively(itemEventClass, Collections.singleton(item), guardStrategy);
	}

	/**
	 * Register a new strategy to apply on the provided items for a given event type.
	 *
	 * @param itemEventClass The event to bind the strategy.
	 * @param items The items to bind the strategy.
	 * @param guardStrategy The strategy to use with the event and the items.
	 * @param <T> The type of the event to bind the strategy.
	 */
	public <T extends AItemEvent> void addEventGuardStrategyInclusively(Class<T> itemEventClass, Collection<Item> items, IEventGuardStrategy<T> guardStrategy) {
		EventGuardStrategyManager strategyManager = itemEventTransformerHandler.getStrategyManager();
		// Items are identified by technical name; collecting into a set drops duplicates, and an
		// empty collection registers for no item.
		Set<String> itemTechnicalNames = items.stream().map(Item::getTechnicalName).collect(Collectors.toSet());
		strategyManager.registerStrategy(itemEventClass, itemTechnicalNames, guardStrategy);
	}

	/**
	 * Remove a strategy from the provided items for a given event type.
	 * @param itemEventClass Event to unbind the strategy from.
	 * @param items Items to un-set.
	 * @param <T> Type of the event to unbind the strategy from.
	 */
	public <T extends AItemEvent> void removeEventGuardStrategyInclusively(Class<T> itemEventClass, Collection<Item> items) {
		EventGuardStrategyManager strategyManager = itemEventTransformerHandler.getStrategyManager();
		// Strategies are removed by technical name, matching the keys used when they were
		// registered.
		Set<String> itemTechnicalNames = items.stream().map(Item::getTechnicalName).collect(Collectors.toSet());
		strategyManager.unregisterStrategy(itemEventClass, itemTechnicalNames);
	}

	/**
	 * Set the provided event's guard strategy to the provided item strictly.
	 * @param itemEventClass Event to set the strategy for.
	 * @param item Item to set the strategy on.
	 * @param <T> Type of the event to set the strategy on.
	 */
	public <T extends AItemEvent> void addEventGuardStrategyStrictly(Class<T> itemEventClass, Item item) {
		// Delegates to the transformer handler, which bakes the strategy into the given item for
		// this event type.
		itemEventTransformerHandler.bakeEventGuardStrategyOfItem(itemEventClass, item);
	}

	/**
	 * Set the provided event's guard strategy to the provided items strictly.
	 * @param itemEventClass Event to set the strategy for.
	 * @param items Items to set the strategy on.
	 * @param <T> Type of the event to set the strategy on.
	 */
	public <T extends AItemEvent> void addEventGuardStrategyStrictly(Class<T> itemEventClass, Collection<Item> items) {
		// Each item is processed on its own through the single-item overload.
		items.forEach(item -> addEventGuardStrategyStrictly(itemEventClass, item));
	}

	///////////////////////////////////////////////////////// Enable / Disable.

	/**
	 * Enable the strategy management in for the provided event.
	 * Each time the provided event fires, the strategy is evaluated and done only
	 * if it can be executed.
	 * If no strategy is provided, the event may be fire as usual.
	 *
	 * @param itemEventClass The event to enable the guard for.
	 * @param <T> The type of the event to handle.
	 */
	public <T extends AItemEvent> void enableEventGuard(Class<T> itemEventClass) {
		// Guarding an already guarded event is a no-op, so the listener is never registered twice.
		if (handlesPerGuardedEvents.containsKey(itemEventClass)) return;

		// LOWEST priority makes this listener run before those at any higher priority on the same
		// event.
		ConditionActionHandle handle = itemEventManager.listenEvent(new EventGuardAction(itemEventClass), new EventListenerConfig(EventPriority.LOWEST, false, false));
		// The handle is kept so disableEventGuard can unregister exactly this listener later.
		handlesPerGuardedEvents.put(itemEventClass, handle);
	}

	/**
	 * Enable the strategy management for the provided item.
	 * @param itemEventClass Event to enable the strategy for.
	 * @param items Items to enable the strategy for.
	 * @param <T> Type of the event to enable the strategy for.
	 */
	public <T extends AItemEvent> void enableItemsInEventGuard(Class<T> itemEventClass, Collection<Item> items) {
		// Removes the disabled mark from the given items for this event type.
		itemEventTransformerHandler.unmarkItemsAsDisabled(itemEventClass, items);
	}

	/**
	 * Flush all strategies previously disabled for the given event.
	 * @param itemEventClass Event to flush disabled customs items for.
	 * @param <T> Type of the event to flush the items for.
	 */
	public <T extends AItemEvent> void enableAllItemsInEventGuard(Class<T> itemEventClass) {
		// Clears every disabled mark for this event type at once.
		itemEventTransformerHandler.purgeDisabledItems(itemEventClass);
	}

	/**
	 * Disable the strategy management in for the provided event.
	 * @param itemEventClass The event to disable the guard for.
	 * @param <T> The type of the event to handle.
	 */
	public <T extends AItemEvent> void disableEventGuard(Class<T> itemEventClass) {
		// Disabling an event that is not guarded does nothing.
		if (!handlesPerGuardedEvents.containsKey(itemEventClass)) return;

		ConditionActionHandle handle = handlesPerGuardedEvents.get(itemEventClass);
		// The listener is unregistered through the library's event manager using the stored
		// handle, before the entry is removed.
		itemLib.getEventManager().unregisterConditionAction(handle);
		handlesPerGuardedEvents.remove(itemEventClass);
	}

	/**
	 * Disable the strategy management for the provided item.
	 * @param itemEventClass Event to disable the strategy for.
	 * @param items Items to disable the strategy for.
	 * @param <T> Type of the event to disable the strategy for.
	 */
	public <T extends AItemEvent> void disableItemsInEventGuard(Class<T> itemEventClass, Collection<Item> items) {
		// Marks the given items as disabled for this event type.
		itemEventTransformerHandler.markItemsAsDisabled(itemEventClass, items);
	}

	/**
	 * Check whether the given event is guarded or not.
	 * @param itemEventClass Event to check.
	 * @param <T> Type of the event to check.
	 * @return Whether the provided event is guarded or not.
	 */
	public <T extends AItemEvent> boolean isEventGuardEnabled(Class<T> itemEventClass) {
		// True only between enableEventGuard and disableEventGuard, whether or not any strategy is
		// registered.
		return handlesPerGuardedEvents.containsKey(itemEventClass);
	}

	/**
	 * Check whether any strategy exists for the provided item event.
	 * @param itemEventClass The item event to check.
	 * @param <T> Type of the event to check.
	 * @return If the provided event is empty.
	 */
	public <T extends AItemEvent> boolean isEventGuardEmpty(Class<T> itemEventClass) {
		EventGuardStrategyManager strategyManager = itemEventTransformerHandler.getStrategyManager();
		// Independent of isEventGuardEnabled: an enabled guard can have no strategies, and
		// strategies can exist while the guard is off.
		return !strategyManager.hasAnyStrategy(itemEventClass);
	}
}
