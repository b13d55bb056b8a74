/*
 * Converts an EventCondition to and from a JSON object holding the event class name and the
 * predicate. Deserialize checks the shape and the keys, loads the class by name and asks the Gson
 * context for a SerializableTriPredicate typed by that class. Serialize uses the same type token,
 * so both directions go through one adapter.
 */
package fr.belbelia.eventwrapperlib.serialization.condition;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.condition.SerializableTriPredicate;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;

import org.bukkit.event.Event;

public class EventConditionSerializer <T extends Event> implements ISerializer<EventCondition<T>> {

    public static final String EVENT_CLASS_KEY = "eventClass";
    public static final String CONDITION_KEY = "condition";

    @Override
    @SuppressWarnings("unchecked")
    public EventCondition<T> deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("(EventConditionSerializer) The root element should be a JsonObject");
        }
        JsonObject jsonObject = json.getAsJsonObject();
        if (!jsonObject.has(EVENT_CLASS_KEY)) {
            throw new JsonParseException("(EventConditionSerializer) " +
                    String.format("The JsonObject should have a '%s' key", EVENT_CLASS_KEY));
        }
        JsonElement eventClassElement = jsonObject.get(EVENT_CLASS_KEY);
        if (!eventClassElement.isJsonPrimitive() || !eventClassElement.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("(EventConditionSerializer) " +
                    String.format("The '%s' key should be a String", EVENT_CLASS_KEY));
        }
        // 'condition' is only checked for presence; its content is judged by the nested adapter.
        if (!jsonObject.has(CONDITION_KEY)) {
            throw new JsonParseException("(EventConditionSerializer) " +
                    String.format("The JsonObject should have a '%s' key", CONDITION_KEY));
        }

        // Only ClassNotFoundException is wrapped in IllegalStateException here. A
        // JsonParseException from the nested predicate passes through unchanged, unlike in the
        // action and pair serializers.
        try {
            // Reads the key again instead of reusing eventClassElement; both refer to the same
            // string element checked above.
            Class<T> eventClass = (Class<T>) Class.forName(jsonObject.get(EVENT_CLASS_KEY).getAsString());
            SerializableTriPredicate<T> condition = context.deserialize(jsonObject.get(CONDITION_KEY),
                    TypeToken.getParameterized(SerializableTriPredicate.class, eventClass).getType());
            return new EventCondition<>(eventClass, condition);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("(EventConditionSerializer) Could not deserialize saved EventCondition", e);
        }
    }

    @Override
    public JsonElement serialize(EventCondition<T> eventCondition, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // getName gives the binary name, so the Class.forName call in deserialize can reload it,
        // including for nested classes.
        jsonObject.addProperty(EVENT_CLASS_KEY, eventCondition.getEventClass().getName());
        jsonObject.add(CONDITION_KEY, context.serialize(eventCondition.getCondition(),
                TypeToken.getParameterized(SerializableTriPredicate.class, eventCondition.getEventClass()).getType()));
        return jsonObject;
    }

}
