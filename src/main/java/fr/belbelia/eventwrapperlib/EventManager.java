/*
 * Keeps one event listener per distinct EventListenerConfig and routes condition/action pairs into
 * them. Registering with a config that already has a listener adds the pairs to it; otherwise a
 * new listener is created, indexed in both maps and registered with the plugin. The maps by config
 * and by UUID are changed together on every add and removal, so lookups through views and through
 * configs agree. Listeners whose config asks to survive restarts are written through
 * EventFileManager, then read back and registered in the constructor. Removing the last pair from
 * a listener unregisters it and deletes its saved data.
 */
package fr.belbelia.eventwrapperlib;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;
import fr.belbelia.eventwrapperlib.listener.ConditionActionPair;
import fr.belbelia.eventwrapperlib.listener.EventMultipleConditionActionListener;
import fr.belbelia.eventwrapperlib.serialization.EventFileManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventManager {
    private final EventWrapperLib eventWrapperLib;
    private final EventFileManager fileManager;
    /**
     * Listeners are shared by config equality: two configs that compare equal reach the same
     * listener.
     */
    private final Map<EventListenerConfig, EventMultipleConditionActionListener> listenersByConfig = new HashMap<>();
    /**
     * Holds the same listeners as listenersByConfig, indexed by UUID for views and handles.
     */
    private final Map<UUID, EventMultipleConditionActionListener> listenersByUUID = new HashMap<>();

    EventManager(EventWrapperLib eventWrapperLib) {
        this.eventWrapperLib = eventWrapperLib;
        this.fileManager = new EventFileManager(eventWrapperLib);

        // Saved listeners come back already registered with the plugin, and are then indexed in
        // both maps.
        Set<EventMultipleConditionActionListener> eventMultipleConditionActionListeners = loadListeners();
        eventMultipleConditionActionListeners.forEach(listener -> {
            listenersByConfig.put(listener.getConfig(), listener);
            listenersByUUID.put(listener.getUUID(), listener);
        });
    }

    /**
     * The handle carries the new pair's ID, which the unregister methods accept.
     */
    public <T extends Event> ConditionActionHandle registerEventHandler(EventCondition<T> eventCondition, EventAction<T> eventAction, EventListenerConfig config) {
        ConditionActionPair<T> conditionActionPair = new ConditionActionPair<>(eventCondition, eventAction);
        EventListenerView listenerView = registerEventHandler(conditionActionPair, config);
        return new ConditionActionHandle(conditionActionPair, listenerView);
    }

    public EventListenerView registerEventHandler(ConditionActionPair<? extends Event> pair, EventListenerConfig config) {
        return registerEventHandler(Collections.singleton(pair), config);
    }

    public EventListenerView registerEventHandler(Collection<ConditionActionPair<? extends Event>> pairs, EventListenerConfig config) {
        EventMultipleConditionActionListener listener;
        if (listenersByConfig.containsKey(config)) {
            // Found listener with same options, adding
            JavaPlugin plugin = eventWrapperLib.getPlugin();
            listener = listenersByConfig.get(config);
            pairs.forEach(conditionActionPair -> {
                listener.addConditionAction(plugin, conditionActionPair);
            });
        } else {
            // Not found any listener compatible with given options, creating then
            listener = new EventMultipleConditionActionListener(pairs, config);
            listenersByConfig.put(config, listener);
            listenersByUUID.put(listener.getUUID(), listener);
            listener.register(eventWrapperLib.getPlugin());
        }
        // The save is skipped for an empty listener.
        if (config.isRegisterOnServerRestart()) {
            // Save the listener to file if it requests to be registered at server restart
            saveListener(listener);
        }

        // The view holds only the listener's UUID, so it stays valid after more pairs are added to
        // the same listener.
        return new EventListenerView(listener);
    }

    /**
     * Acts only while the listener's config is still indexed; returns false for null or for a
     * listener already removed.
     */
    private boolean unregisterListener(EventMultipleConditionActionListener listener) {
        if (listener == null)
            return false;

        EventListenerConfig config = listener.getConfig();
        if (listenersByConfig.containsKey(config)) {
            listenersByConfig.remove(config);
            listenersByUUID.remove(listener.getUUID());
            listener.unregister();
            // Deleting the saved data keeps a removed listener from coming back at the next
            // restart.
            fileManager.removeEventListener(listener);
            return true;
        }
        return false;
    }

    /**
     * Runs in two passes because unregisterListener removes entries from listenersByConfig, which
     * cannot change while its values are being iterated. Returns views only for listeners that
     * still hold pairs.
     */
    public Set<EventListenerView> unregisterConditionAction(UUID conditionActionPairId, boolean saveIfNeeded) {
        Set<EventMultipleConditionActionListener> listenersFound = new HashSet<>();
        for (EventMultipleConditionActionListener listener : listenersByConfig.values()) {
            // Iterate over all listener, and all remove if matching given condition action pair id
            boolean removed = listener.removeConditionAction(conditionActionPairId);
            if (!removed)
                continue;

            listenersFound.add(listener);
        }
        for (EventMultipleConditionActionListener listener : listenersFound) {
            if (listener != null && listener.isEmpty()) {
                // A listener left without pairs is unregistered and its saved data deleted.
                unregisterListener(listener);
            } else if (listener != null) {
                EventListenerConfig config = listener.getConfig();
                boolean registerOnServerRestart = config.isRegisterOnServerRestart();
                // Passing false for saveIfNeeded lets a batch caller write each listener once at
                // the end.
                if (registerOnServerRestart && saveIfNeeded) {
                    fileManager.saveEventListener(listener);
                }
            }
        }
        // Only return listeners that where not emptied
        return listenersFound.stream()
                .filter(listener -> !listener.isEmpty())
                .map(EventListenerView::new)
                .collect(Collectors.toSet());
    }

    public Set<EventListenerView> unregisterConditionAction(UUID conditionActionPairId) {
        return unregisterConditionAction(conditionActionPairId, true);
    }

    public Set<EventListenerView> unregisterConditionAction(ConditionActionHandle handle, boolean saveIfNeeded) {
        return unregisterConditionAction(handle.getConditionActionPairId(), saveIfNeeded);
    }

    public Set<EventListenerView> unregisterConditionAction(ConditionActionHandle handle) {
        return unregisterConditionAction(handle.getConditionActionPairId());
    }

    /**
     * Removes every ID without writing, then writes each remaining listener once: three IDs held
     * by one listener cause one save, not three. Views of the same listener are equal by UUID, so
     * the set holds one view per listener.
     */
    public Set<EventListenerView> unregisterMultipleConditionAction(Collection<UUID> conditionActionPairsIds) {
        Set<EventListenerView> listenersViews = conditionActionPairsIds.stream()
                .flatMap(id -> unregisterConditionAction(id, false).stream())
                .collect(Collectors.toSet());
        // Resolves each view and, through the private saveListener, skips listeners that are gone
        // or empty.
        listenersViews.forEach(this::saveListener);
        return listenersViews;
    }

    public Set<EventListenerView> unregisterMultipleConditionActionHandles(Collection<ConditionActionHandle> handles) {
        Set<UUID> conditionActionPairsIds = handles.stream()
                .map(ConditionActionHandle::getConditionActionPairId)
                .collect(Collectors.toSet());
        return unregisterMultipleConditionAction(conditionActionPairsIds);
    }

    public boolean unregisterListener(UUID listenerUUID) {
        // An unknown UUID resolves to null and yields false.
        return unregisterListener(getListenerFrom(listenerUUID).orElse(null));
    }

    public boolean unregisterListener(EventListenerView listenerView) {
        return unregisterListener(listenerView.fetchListener(this));
    }

    /**
     * Returns false for a view whose listener is no longer indexed; otherwise it returns the
     * listener's own state.
     */
    public boolean isListening(EventListenerView listenerView) {
        EventMultipleConditionActionListener listener = listenerView.fetchListener(this);
        if (listener == null) {
            return false;
        }
        return listener.isListening();
    }

    /**
     * Empty listeners are never written. The write runs on the calling thread, so it cannot race a
     * later change or removal of the listener.
     */
    private void saveListener(@Nullable EventMultipleConditionActionListener listener) {
        // Null when a view no longer resolves to an indexed listener.
        if (listener == null)
            return;
        if (listener.isEmpty()) {
            return;
        }
        fileManager.saveEventListener(listener);
    }

    public void saveListener(@NotNull EventListenerView listenerView) {
        saveListener(listenerView.fetchListener(this));
    }

    /**
     * Each saved listener is registered as it is read; the constructor then indexes the returned
     * set.
     */
    private Set<EventMultipleConditionActionListener> loadListeners() {
        Set<EventMultipleConditionActionListener> savedEventListeners = fileManager.getSavedEventListeners();
        savedEventListeners.forEach(listener -> {
            listener.register(eventWrapperLib.getPlugin());
        });
        return savedEventListeners;
    }

    /**
     * A listener matches when any of its associations has the condition; the result holds one view
     * per matching listener.
     */
    public Set<EventListenerView> getListenersFrom(EventCondition<?> condition) {
        return listenersByConfig.values().stream()
                .filter(listener -> listener.getAssociations().values().stream()
                        .anyMatch(eventListenerData -> eventListenerData.hasCondition(condition)))
                .map(EventListenerView::new)
                .collect(Collectors.toSet());
    }

    /**
     * Works like the condition lookup, matching on the action instead.
     */
    public Set<EventListenerView> getListenersFrom(EventAction<?> action) {
        return listenersByConfig.values().stream()
                .filter(listener -> listener.getAssociations().values().stream()
                        .anyMatch(eventListenerData -> eventListenerData.hasAction(action)))
                .map(EventListenerView::new)
                .collect(Collectors.toSet());
    }

    /**
     * Package-private, so outside code reaches listeners only through views resolved here.
     */
    Optional<EventMultipleConditionActionListener> getListenerFrom(UUID listenerUUID) {
        return Optional.ofNullable(listenersByUUID.get(listenerUUID));
    }

    public Optional<EventListenerView> getListenerViewFrom(UUID listenerUUID) {
        EventMultipleConditionActionListener listener = listenersByUUID.get(listenerUUID);
        if (listener == null) {
            return Optional.empty();
        }
        return Optional.of(new EventListenerView(listener));
    }

    /**
     * Returns the first hit in the iteration order of a HashMap, so if several listeners held the
     * ID, which one answers is not fixed.
     */
    public Optional<ConditionActionPair<?>> getConditionActionPairFrom(UUID conditionActionPairId) {
        for (EventMultipleConditionActionListener listener : listenersByConfig.values()) {
            Optional<ConditionActionPair<?>> conditionActionPairOptional = listener.getConditionActionPairFrom(conditionActionPairId);
            if (conditionActionPairOptional.isPresent()) {
                return conditionActionPairOptional;
            }
        }
        return Optional.empty();
    }

    /**
     * Builds fresh views on each call; they equal earlier views by UUID.
     */
    public Set<EventListenerView> getRegisteredListeners() {
        return listenersByConfig.values().stream().map(EventListenerView::new).collect(Collectors.toSet());
    }

    public EventListenerView createView(EventMultipleConditionActionListener listener) {
        return new EventListenerView(listener);
    }

    /**
     * Only listeners still listening are touched, and both maps are left as they are.
     */
    public void onDisable() {
        // The listeners stop listening but keep their pairs and saved data.
        listenersByUUID.values().stream()
                .filter(EventMultipleConditionActionListener::isListening)
                .forEach(listener -> listener.unregister(false));
    }
}
