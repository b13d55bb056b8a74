/*
 * Stores guard strategies for each item event class at three levels: strategies registered under
 * item technical names, one global fallback per class, and a cache of strategies compiled from an
 * item's own JSON guard description. findEventGuardStrategy resolves them in this order: the
 * item's own guard, compiled once and then served from the cache; then the strategy registered
 * under its name; then the global one. Control providers are kept per event class and attached
 * lazily, preferring an annotation-based provider over an empty one. All state lives in plain
 * HashMaps filled and emptied only through these methods.
 */
package fr.belbelia.itemlib.item.event.transformer.handler;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;
import fr.belbelia.itemlib.item.event.guard.provider.AnnotationEventGuardControlProvider;
import fr.belbelia.itemlib.item.event.guard.provider.EmptyEventGuardControlProvider;
import fr.belbelia.itemlib.item.event.guard.strategy.IEventGuardStrategy;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.guard.strategy.ISerializableEventGuardStrategy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class EventGuardStrategyManager {
    //stratégies par items dissociées des stratégies globales de type (type + strategy)
    private final Map<Class<? extends AItemEvent>, Map<String, IEventGuardStrategy<?>>> strategiesPerItemsPerEvents;
    /**
     * One strategy per event class, used only when no strategy is registered under the item's
     * technical name.
     */
    private final Map<Class<? extends AItemEvent>, IEventGuardStrategy<?>> globalStrategies;
    /**
     * One provider per event class; registering another provider for the same class replaces the
     * earlier one.
     */
    private final Map<Class<? extends AItemEvent>, AEventGuardControlProvider<?>> controlProviders;
    /**
     * Keyed by event class and then technical name; filled only by compileOrPullStrategyFromItem
     * and cleared by the purge methods.
     */
    private final Map<Class<? extends AItemEvent>, Map<String, IEventGuardStrategy<?>>> cachedStrictStrategies;

    public EventGuardStrategyManager() {
        this.strategiesPerItemsPerEvents = new HashMap<>();
        this.globalStrategies = new HashMap<>();
        this.controlProviders = new HashMap<>();
        this.cachedStrictStrategies = new HashMap<>();
    }

    public <T extends AItemEvent> void registerStrategy(Class<T> itemEventClass, String itemTechnicalName, IEventGuardStrategy<T> strategy) {
        registerStrategy(itemEventClass, Collections.singleton(itemTechnicalName), strategy);
    }

    public void registerEventControlProvider(AEventGuardControlProvider<? extends AItemEvent> controlProvider) {
        // A null provider is ignored; the provider is stored under the class it reports, not under
        // a class passed by the caller.
        if(controlProvider == null) return;
        Class<? extends AItemEvent> itemEventClass = controlProvider.getItemEventClass();
        controlProviders.put(itemEventClass, controlProvider);
    }

    public <T extends AItemEvent> AEventGuardControlProvider<T> getControlProvider(Class<T> eventClass) {
        // On the first request for a class, a default provider is built and registered before the
        // lookup.
        if(!hasControlProvider(eventClass)) {
            attachDefaultControlProviders(eventClass);
        }
        return (AEventGuardControlProvider<T>) controlProviders.get(eventClass);
    }

    private boolean hasControlProvider(Class<? extends AItemEvent> eventClass) {
        return controlProviders.containsKey(eventClass);
    }

    public <T extends AItemEvent> void attachDefaultControlProviders(Class<T> eventClass) {
        AnnotationEventGuardControlProvider<T> annotationProvider = new AnnotationEventGuardControlProvider<T>(eventClass);
        // The annotation provider is kept only if it found labels on the event class; otherwise an
        // empty provider is registered instead.
        if(annotationProvider.hasRegisteredLabels()) {
            registerEventControlProvider(annotationProvider);
            return;
        }
        registerEventControlProvider(new EmptyEventGuardControlProvider<>(eventClass));
    }

    public <T extends AItemEvent> void registerStrategy(Class<T> itemEventClass, Collection<String> itemTechnicalNames, IEventGuardStrategy<T> strategy) {
        if(strategy == null) return;
        // The same strategy object is stored under every given name, and an existing entry for a
        // name is overwritten.
        Map<String, IEventGuardStrategy<?>> strategiesPerItems = strategiesPerItemsPerEvents.computeIfAbsent(itemEventClass, aClass -> new HashMap<>());
        itemTechnicalNames.forEach(itemTechnicalName -> strategiesPerItems.put(itemTechnicalName, strategy));
    }

    public <T extends AItemEvent> void unregisterStrategy(Class<T> itemEventClass, Collection<String> itemTechnicalNames) {
        // The inner map may be created here just to be emptied; the check below removes it again,
        // so no empty inner map stays behind. For example, with names a and b registered,
        // unregistering {a} keeps b, and a later {b} removes the whole event entry.
        Map<String, IEventGuardStrategy<?>> strategiesPerItems = strategiesPerItemsPerEvents.computeIfAbsent(itemEventClass, aClass -> new HashMap<>());
        itemTechnicalNames.forEach(strategiesPerItems::remove);
        if(strategiesPerItems.isEmpty()) {
            strategiesPerItemsPerEvents.remove(itemEventClass);
        }
    }

    public <T extends AItemEvent> void registerGlobalStrategy(Class<T> itemEventClass, IEventGuardStrategy<T> strategy) {
        if(strategy == null) return;
        // A null strategy is ignored rather than clearing the existing global one.
        globalStrategies.put(itemEventClass, strategy);
    }

    public <T extends AItemEvent> void unregisterGlobalStrategy(Class<T> itemEventClass) {
        globalStrategies.remove(itemEventClass);
    }

    public <T extends AItemEvent> boolean hasStrategy(Class<T> itemEventClass, String itemTechnicalName) {
        // Either level is enough; item JSON guards and the compiled cache are not consulted.
        IEventGuardStrategy<T> strategy = findLocalStrategy(itemEventClass, itemTechnicalName);
        if(strategy != null) return true;
        strategy = findGlobalStrategy(itemEventClass);
        return strategy != null;
    }

    public <T extends AItemEvent> boolean hasAnyStrategy(Class<T> itemEventClass) {
        // Only key presence is checked, so an event class with per-item entries counts even if
        // none match a given item.
        if(globalStrategies.containsKey(itemEventClass)) return true;
        return strategiesPerItemsPerEvents.containsKey(itemEventClass);
    }

    @Nullable
    public <T extends AItemEvent> IEventGuardStrategy<T> getStrategy(Class<T> itemEventClass, String itemTechnicalName) {
        // A per-name strategy always wins over the global one; null is returned when neither
        // exists.
        IEventGuardStrategy<T> strategy = findLocalStrategy(itemEventClass, itemTechnicalName);
        if(strategy != null) return strategy;
        strategy = findGlobalStrategy(itemEventClass);
        return strategy;
    }

    @Nullable
    private <T extends AItemEvent> IEventGuardStrategy<T> findLocalStrategy(Class<T> itemEventClass, String itemTechnicalName) {
        if(!strategiesPerItemsPerEvents.containsKey(itemEventClass)) return null;
        Map<String, IEventGuardStrategy<?>> strategiesPerItems = strategiesPerItemsPerEvents.get(itemEventClass);
        if(!strategiesPerItems.containsKey(itemTechnicalName)) return null;
        return (IEventGuardStrategy<T>) strategiesPerItems.get(itemTechnicalName);
    }

    <T extends AItemEvent> IEventGuardStrategy<T> findEventGuardStrategy(Class<T> itemEventClass, Item item) {
        String technicalName = item.getTechnicalName();

        // An item that carries its own guard for this event skips the per-name and global
        // strategies entirely.
        if(item.hasEventGuard(itemEventClass)) {
            return this.compileOrPullStrategyFromItem(itemEventClass, item);
        }

        return getStrategy(itemEventClass, technicalName);
    }

    <T extends AItemEvent> IEventGuardStrategy<T> compileOrPullStrategyFromItem(Class<T> itemEventClass, Item item) {
        // The cache is keyed by technical name, so two items sharing a name share one compiled
        // strategy.
        IEventGuardStrategy<T> strictCachedStrategy = this.getStrictEventGuardStrategyInCache(itemEventClass, item);
        if(strictCachedStrategy != null)
            return strictCachedStrategy;

        String technicalName = item.getTechnicalName();
        ISerializableEventGuardStrategy eventGuardLabelsForEvent = item.getEventGuardForEvent(itemEventClass);
        try {
            // The manager passes itself in, so compilation can reach the registered strategies and
            // providers.
            IEventGuardStrategy<T> itemStrategy = eventGuardLabelsForEvent.createStrategy(this, itemEventClass);
            this.registerStrictEventGuardStrategyInCache(itemEventClass, item, itemStrategy);
            return itemStrategy;

        } catch (Exception e) {
            // Any failure is wrapped with the item name and event class, and nothing is cached, so
            // the next lookup tries to compile again.
            throw new RuntimeException(String.format(
                    "Unable to create event guard strategy based on item '%s' JSON description for event '%s'",
                    technicalName, itemEventClass.getName()
            ), e);
        }
    }

    @Nullable
    private <T extends AItemEvent> IEventGuardStrategy<T> findGlobalStrategy(Class<T> itemEventClass) {
        if(!globalStrategies.containsKey(itemEventClass)) return null;
        return (IEventGuardStrategy<T>) globalStrategies.get(itemEventClass);
    }

    <T extends AItemEvent> void registerStrictEventGuardStrategyInCache(Class<T> itemEventClass, Item item, IEventGuardStrategy<T> strategy) {
        String technicalName = item.getTechnicalName();
        // Replaces any cached strategy for the same class and technical name.
        cachedStrictStrategies.computeIfAbsent(itemEventClass, aClass -> new HashMap<>())
            .put(technicalName, strategy);
    }

    boolean hasStrictEventGuardStrategyInCache(Class<? extends AItemEvent> itemEventClass, Item item) {
        if(!cachedStrictStrategies.containsKey(itemEventClass)) return false;
        Map<String, IEventGuardStrategy<?>> cachedStrictStrategiesForEvent = cachedStrictStrategies.get(itemEventClass);
        return  cachedStrictStrategiesForEvent.containsKey(item.getTechnicalName());
    }

    <T extends AItemEvent> IEventGuardStrategy<T> getStrictEventGuardStrategyInCache(Class<T> itemEventClass, Item item) {
        String technicalName = item.getTechnicalName();

        if(!cachedStrictStrategies.containsKey(itemEventClass)) return null;
        Map<String, IEventGuardStrategy<?>> cachedStrictStrategiesForEvent = cachedStrictStrategies.get(itemEventClass);
        if(cachedStrictStrategiesForEvent.containsKey(technicalName)) {
            return (IEventGuardStrategy<T>) cachedStrictStrategiesForEvent.get(technicalName);
        }
        return null;
    }

    /**
     * Drops every compiled strategy for the class, so the next lookup for each item compiles it
     * again from its JSON.
     */
    void purgeStrictEventGuardStrategies(Class<? extends AItemEvent> itemEventClass) {
        cachedStrictStrategies.remove(itemEventClass);
    }

    private void purgeStrictEventGuardStrategiesOf(Class<? extends AItemEvent> itemEventClass, Collection<Item> items) {
        if(!cachedStrictStrategies.containsKey(itemEventClass)) return;

        Map<String, IEventGuardStrategy<?>> strategiesPerItems = cachedStrictStrategies.get(itemEventClass);
        // Entries are removed by technical name; the class entry is dropped once its map is empty.
        items.stream().map(Item::getTechnicalName).forEach(strategiesPerItems::remove);

        if(strategiesPerItems.isEmpty()) {
            cachedStrictStrategies.remove(itemEventClass);
        }
    }
}
