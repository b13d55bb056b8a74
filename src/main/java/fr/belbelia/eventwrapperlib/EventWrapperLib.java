/*
 * Keeps one library instance per plugin name in a static map and builds each instance's JSON
 * manager, event transformer manager and event manager. getInstance creates an instance on the
 * first request for a name and returns the cached one after that. onDisable drops the instance
 * from the map, so a later call builds a fresh one. The JSON manager gets adapters for listeners,
 * actions, conditions, condition-action pairs and their serializable functional types before it is
 * enabled. The two other managers receive this instance when they are built.
 */
package fr.belbelia.eventwrapperlib;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.action.SerializableTriConsumer;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.condition.SerializableTriPredicate;
import fr.belbelia.eventwrapperlib.listener.ConditionActionPair;
import fr.belbelia.eventwrapperlib.listener.EventMultipleConditionActionListener;
import fr.belbelia.eventwrapperlib.serialization.action.EventActionSerializer;
import fr.belbelia.eventwrapperlib.serialization.action.SerializableTriConsumerSerializer;
import fr.belbelia.eventwrapperlib.serialization.common.ConditionActionPairSerializer;
import fr.belbelia.eventwrapperlib.serialization.condition.EventConditionSerializer;
import fr.belbelia.eventwrapperlib.serialization.condition.SerializableTriPredicateSerializer;
import fr.belbelia.eventwrapperlib.serialization.listener.EventMultipleConditionActionListenerSerializer;
import fr.belbelia.eventwrapperlib.transformer.EventTransformerManager;
import fr.belbelia.jsonlib.JsonManager;

import java.util.HashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class EventWrapperLib {

    /**
     * Keyed by plugin name rather than by plugin object, so two plugin objects with the same name
     * share one instance.
     */
    private static final HashMap<String, EventWrapperLib> libsPerPlugin = new HashMap<>();

    public static EventWrapperLib getInstance(JavaPlugin plugin) {
        String pluginName = plugin.getName();

        EventWrapperLib pluginEventWrapperLib = libsPerPlugin.get(pluginName);
        // The first call for a name builds and caches an instance; later calls return the cached
        // object until onDisable removes it.
        if (pluginEventWrapperLib == null) {
            pluginEventWrapperLib = new EventWrapperLib(plugin);
            libsPerPlugin.put(pluginName, pluginEventWrapperLib);
        }

        return pluginEventWrapperLib;
    }


    private final JavaPlugin plugin;

    private final JsonManager jsonManager;

    private EventManager eventManager;
    private EventTransformerManager eventTransformerManager;

    private EventWrapperLib(JavaPlugin plugin) {
        this.plugin = plugin;

        // The JSON manager is assigned before the two managers are built, so it is already set
        // when they receive this instance.
        this.jsonManager = initJsonManager();
        this.eventTransformerManager = initEventTransformerManager();
        this.eventManager = initEventManager();
    }

    private EventTransformerManager initEventTransformerManager() {
        return new EventTransformerManager(this);
    }

    private EventManager initEventManager() {
        return new EventManager(this);
    }

    private JsonManager initJsonManager() {
        JsonManager jsonManager = new JsonManager();
        addAdapters(jsonManager);
        // Adapters are added before enable, so they are in place when the manager is switched on.
        jsonManager.enable();
        return jsonManager;
    }

    /**
     * Public so a caller can register the same six adapters on another JsonManager; each maps a
     * library type to its serializer.
     */
    public void addAdapters(JsonManager jsonManager) {
        jsonManager.registerTypeAdapter(EventMultipleConditionActionListener.class, new EventMultipleConditionActionListenerSerializer());

        jsonManager.registerTypeAdapter(EventAction.class, new EventActionSerializer<>());
        jsonManager.registerTypeAdapter(EventCondition.class, new EventConditionSerializer<>());
        jsonManager.registerTypeAdapter(ConditionActionPair.class, new ConditionActionPairSerializer<>());
        jsonManager.registerTypeAdapter(SerializableTriConsumer.class, new SerializableTriConsumerSerializer<>());
        jsonManager.registerTypeAdapter(SerializableTriPredicate.class, new SerializableTriPredicateSerializer<>());
    }

    /**
     * Removes this plugin's instance and disables its event manager.
     */
    public void onDisable() {
        // After removal, the next getInstance for this plugin name builds a new instance instead
        // of returning this one.
        libsPerPlugin.remove(plugin.getName());
        eventManager.onDisable();
    }

    /**
     * Replaces the event manager with a freshly created one.
     */
    public void reload() {
        // The previous event manager is disabled before being replaced.
        this.eventManager.onDisable();
        // Only the event manager is rebuilt; the JSON manager and the transformer manager keep
        // their existing objects.
        this.eventManager = initEventManager();
    }

    public JsonManager getJsonManager() {
        return jsonManager;
    }

    public EventTransformerManager getEventTransformerManager() {
        return eventTransformerManager;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
