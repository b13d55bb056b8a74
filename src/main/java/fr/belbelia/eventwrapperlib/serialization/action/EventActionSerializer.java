/*
 * Converts an EventAction to and from a JSON object with two keys: the event type's class name and
 * the action. The action is written and read through the Gson context under
 * SerializableTriConsumer parameterised by that event class, so the adapter the context holds for
 * that type does the nested work. The class name that serialize writes is what deserialize loads
 * back with Class.forName, so both methods must keep the same key names.
 */
package fr.belbelia.eventwrapperlib.serialization.action;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.action.SerializableTriConsumer;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;

import org.bukkit.event.Event;

public class EventActionSerializer <T extends Event> implements ISerializer<EventAction<T>> {

    /**
     * Holds Class.getName output, the binary name, so nested event classes keep their '$' form and
     * Class.forName can load them again.
     */
    public static final String EVENT_CLASS_KEY = "eventClass";
    public static final String ACTION_KEY = "action";

    /**
     * Checks the root shape and both keys before loading anything. 'action' is only checked for
     * presence; its content is judged by the nested adapter.
     */
    @Override
    @SuppressWarnings("unchecked")
    public EventAction<T> deserialize(JsonElement json, Type type,
                                      JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("(EventActionSerializer) The root element should be a JsonObject");
        }
        JsonObject jsonObject = json.getAsJsonObject();
        if (!jsonObject.has(EVENT_CLASS_KEY)) {
            throw new JsonParseException("(EventActionSerializer) " +
                    String.format("The JsonObject should have a '%s' key", EVENT_CLASS_KEY));
        }
        JsonElement eventClassElement = jsonObject.get(EVENT_CLASS_KEY);
        if (!eventClassElement.isJsonPrimitive() || !eventClassElement.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("(EventActionSerializer) " +
                    String.format("The '%s' key should be a String", EVENT_CLASS_KEY));
        }
        if (!jsonObject.has(ACTION_KEY)) {
            throw new JsonParseException("(EventActionSerializer) " +
                    String.format("The JsonObject should have a '%s' key", ACTION_KEY));
        }
        // A class name that cannot be loaded, or a JsonParseException from the nested action,
        // leaves this method as IllegalStateException rather than JsonParseException, so callers
        // that catch only Gson's parse error will not see it.
        try {
            Class<T> eventClass = (Class<T>) Class.forName(eventClassElement.getAsString());
            SerializableTriConsumer<T> condition = context.deserialize(jsonObject.get(ACTION_KEY),
                    TypeToken.getParameterized(SerializableTriConsumer.class, eventClass).getType());
            return new EventAction<>(eventClass, condition);
        } catch (ClassNotFoundException | JsonParseException e) {
            throw new IllegalStateException("(EventActionSerializer) Could not deserialize saved EventAction", e);
        }
    }

    @Override
    public JsonElement serialize(EventAction<T> eventAction, Type type,
                                 JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(EVENT_CLASS_KEY, eventAction.getEventClass().getName());
        // The type token uses the same event class that deserialize loads, so both directions
        // resolve the same adapter.
        jsonObject.add(ACTION_KEY, context.serialize(eventAction.getAction(),
                TypeToken.getParameterized(SerializableTriConsumer.class, eventAction.getEventClass()).getType()));
        return jsonObject;
    }

}
