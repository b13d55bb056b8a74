/*
 * Converts an EventMultipleConditionActionListener to and from a JSON object holding a class name,
 * its UUID, its config and a flat array of condition-action pairs. Serialize walks the listener's
 * map from event class to EventListenerData and writes each pair through the Gson context under
 * ConditionActionPair typed by the pair's own event class. Pairs held by a PlayerEventListenerData
 * also get that data's player UUIDs attached. Deserialize checks the top-level keys, then reads
 * each array element's 'eventClass' to build the same parameterised type before handing the
 * element back to the context. The rebuilt listener receives the UUID, the collected pairs in
 * array order and the config.
 */
package fr.belbelia.eventwrapperlib.serialization.listener;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;
import fr.belbelia.eventwrapperlib.listener.ConditionActionPair;
import fr.belbelia.eventwrapperlib.listener.EventListenerData;
import fr.belbelia.eventwrapperlib.listener.EventMultipleConditionActionListener;
import fr.belbelia.eventwrapperlib.listener.PlayerEventListenerData;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.event.Event;

public class EventMultipleConditionActionListenerSerializer
        implements ISerializer<EventMultipleConditionActionListener> {

    /**
     * Written from the runtime listener's getClass().getName(). On read, Class.forName only has to
     * succeed; a name that cannot be loaded ends in IllegalStateException.
     */
    public static final String CLASS_KEY = "class";
    public static final String UUID_KEY = "uuid";
    public static final String CONFIG_KEY = "config";
    public static final String PAIRS_KEY = "pairs";
    // The "pairs" key should contain a JsonArray of ConditionActionPair objects,
    // which should have the EVENT_CLASS_KEY key (and its value...).
    public static final String EVENT_CLASS_KEY = "eventClass";
    /**
     * Key added to each pair object that comes from a PlayerEventListenerData, holding that data's
     * player UUIDs as strings.
     */
    public static final String PLAYERS_UUID_KEY = "playersUUID";

    @Override
    public EventMultipleConditionActionListener deserialize(JsonElement json, Type type,
                                                              JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                    "The root element should be a JsonObject");
        }
        JsonObject jsonObject = json.getAsJsonObject();
        if (!jsonObject.has(CLASS_KEY)) {
            throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                    String.format("The JsonObject should have a '%s' key", CLASS_KEY));
        }
        JsonElement classElement = jsonObject.get(CLASS_KEY);
        if (!classElement.isJsonPrimitive() || !classElement.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                    String.format("The '%s' key should be a String", CLASS_KEY));
        }
        if (!jsonObject.has(UUID_KEY)) {
            throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                    String.format("The JsonObject should have a '%s' key", UUID_KEY));
        }
        JsonElement uuidElement = jsonObject.get(UUID_KEY);
        if (!uuidElement.isJsonPrimitive() || !uuidElement.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                    String.format("The '%s' key should be a String", UUID_KEY));
        }
        if (!jsonObject.has(CONFIG_KEY)) {
            throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                    String.format("The JsonObject should have a '%s' key", CONFIG_KEY));
        }
        if (!jsonObject.has(PAIRS_KEY)) {
            throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                    String.format("The JsonObject should have a '%s' key", PAIRS_KEY));
        }
        // 'pairs' must be an array; an empty array passes and yields a listener with no pairs.
        JsonElement pairsElement = jsonObject.get(PAIRS_KEY);
        if (!pairsElement.isJsonArray()) {
            throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                    String.format("The '%s' key should be a JsonArray", PAIRS_KEY));
        }
        // UUID.fromString throws IllegalArgumentException for a malformed uuid string, and it is
        // not caught here. Only ClassNotFoundException is wrapped, so a JsonParseException raised
        // in the loop also leaves the method unchanged.
        try {
            Class.forName(classElement.getAsString());
            UUID uuid = UUID.fromString(uuidElement.getAsString());
            EventListenerConfig config = context.deserialize(jsonObject.get(CONFIG_KEY),
                    EventListenerConfig.class);
            List<ConditionActionPair<? extends Event>> pairs = new ArrayList<>();
            JsonArray pairsArrays = pairsElement.getAsJsonArray();
            // Each element is checked where it sits so the message can name its index. For
            // example, a number at position 2 gives "Index 2 in 'pairs' key should be a
            // JsonObject".
            for (int i = 0; i < pairsArrays.size(); i++) {
                JsonElement pairsElementArray = pairsArrays.get(i);
                if (!pairsElementArray.isJsonObject()) {
                    throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                            String.format("Index %d in '%s' key should be a JsonObject", i, PAIRS_KEY));
                }

                if (!pairsElementArray.getAsJsonObject().has(EVENT_CLASS_KEY)) {
                    throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                            String.format("Index %d in '%s' key should have a '%s' key", i, PAIRS_KEY, EVENT_CLASS_KEY));
                }
                JsonElement eventClassElement = pairsElementArray.getAsJsonObject().get(EVENT_CLASS_KEY);
                if (!eventClassElement.isJsonPrimitive() || !eventClassElement.getAsJsonPrimitive().isString()) {
                    throw new JsonParseException("(EventMultipleConditionActionListenerSerializer) " +
                            String.format("Index %d in '%s' key should have a '%s' key as a String", i, PAIRS_KEY, EVENT_CLASS_KEY));
                }

                JsonObject arrayElement = pairsElementArray.getAsJsonObject();
                // Loading each pair's own class lets one listener hold pairs for different events.
                // The type ConditionActionPair<eventClass> built from it decides which adapter the
                // context uses.
                Class<?> eventClass = Class.forName(eventClassElement.getAsString());
                ConditionActionPair<? extends Event> conditionActionPair = context.deserialize(arrayElement,
                        TypeToken.getParameterized(ConditionActionPair.class, eventClass).getType());
                pairs.add(conditionActionPair);
            }
            return new EventMultipleConditionActionListener(uuid, pairs, config);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("(EventMultipleConditionActionListenerSerializer) " +
                    "Could not deserialize saved event multiple listener data", e);
        }
    }

    @Override
    public JsonElement serialize(EventMultipleConditionActionListener listener, Type type,
                                 JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // Keys are written in the order uuid, class, pairs, config; deserialize looks them up by
        // name, so the order does not matter.
        jsonObject.addProperty(UUID_KEY, listener.getUUID().toString());
        jsonObject.addProperty(CLASS_KEY, listener.getClass().getName());
        // Every pair of every map entry goes into one flat array, so the grouping by map key is
        // not kept. Each pair carries its own event class, and deserialize reads that back.
        Map<Class<? extends Event>, EventListenerData> associations = listener.getAssociations();
        Set<Map.Entry<Class<? extends Event>, EventListenerData>> entries = associations.entrySet();
        JsonArray pairsArray = new JsonArray();
        for (Map.Entry<Class<? extends Event>, EventListenerData> entry : entries) {
            Class<? extends Event> eventClass = entry.getKey();
            EventListenerData eventData = entry.getValue();
            // For player-scoped data, each serialized pair must be a JSON object, since
            // getAsJsonObject throws IllegalStateException otherwise. Each pair gets a fresh array
            // of the data's player UUID strings; for example, two pairs and three players give two
            // arrays of three strings each.
            if (eventData instanceof PlayerEventListenerData playerEventData) {
                eventData.forEach(conditionActionPair -> {
                    JsonElement serializedConditionActionPair = context.serialize(conditionActionPair,
                            TypeToken.getParameterized(ConditionActionPair.class, conditionActionPair.getEventClass())
                                    .getType());
                    JsonObject object = serializedConditionActionPair.getAsJsonObject();
                    JsonArray playersUUID = new JsonArray();
                    playerEventData.getPlayersUUID().forEach(uuid -> playersUUID.add(uuid.toString()));
                    object.add(PLAYERS_UUID_KEY, playersUUID);
                    pairsArray.add(object);
                });
            } else {
                // Other data kinds add the context's output as it is, without the players key.
                eventData.forEach(conditionActionPair -> pairsArray.add(context.serialize(conditionActionPair,
                        TypeToken.getParameterized(ConditionActionPair.class, conditionActionPair.getEventClass()).getType())));
            }
        }
        jsonObject.add(PAIRS_KEY, pairsArray);
        // The config is written under the same EventListenerConfig type that deserialize reads it
        // with.
        jsonObject.add(CONFIG_KEY, context.serialize(listener.getConfig(), EventListenerConfig.class));
        return jsonObject;
    }

}
