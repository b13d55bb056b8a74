/*
 * Converts a ConditionActionPair to and from one JSON object holding the event class name, the
 * pair's UUID, its predicate and its consumer. Deserialize checks that every key is present and
 * that the class name and id are strings, and parses the id. It then loads the event class once
 * and uses it to type both the predicate and the consumer before rebuilding an EventCondition, an
 * EventAction and the pair. Serialize writes the same four keys, taking the predicate and consumer
 * out of their wrappers, so its output has exactly the shape deserialize expects.
 */
package fr.belbelia.eventwrapperlib.serialization.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.action.SerializableTriConsumer;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.condition.SerializableTriPredicate;
import fr.belbelia.eventwrapperlib.listener.ConditionActionPair;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;
import java.util.UUID;

import org.bukkit.event.Event;

public class ConditionActionPairSerializer<T extends Event> implements ISerializer<ConditionActionPair<T>> {

    /**
     * Same key name that the listener serializer looks up in each pair element to pick the pair's
     * generic type before it calls the context.
     */
    public static final String EVENT_CLASS_KEY = "eventClass";
    public static final String CONDITION_KEY = "condition";
    public static final String ACTION_KEY = "action";
    public static final String ID_KEY = "id";

    @Override
    @SuppressWarnings("unchecked")
    public ConditionActionPair<T> deserialize(JsonElement json, Type type,
                                               JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("(ConditionActionPairSerializer) The root element should be a JsonObject");
        }

        JsonObject jsonObject = json.getAsJsonObject();
        if (!jsonObject.has(EVENT_CLASS_KEY)) {
            throw new JsonParseException("(ConditionActionPairSerializer) " +
                    String.format("The JsonObject should have a '%s' key", EVENT_CLASS_KEY));
        }
        JsonElement eventClassElement = jsonObject.get(EVENT_CLASS_KEY);
        if (!eventClassElement.isJsonPrimitive() || !eventClassElement.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("(ConditionActionPairSerializer) " +
                    String.format("The '%s' key should be a String", EVENT_CLASS_KEY));
        }

        if (!jsonObject.has(CONDITION_KEY)) {
            throw new JsonParseException("(ConditionActionPairSerializer) " +
                    String.format("The JsonObject should have a '%s' key", CONDITION_KEY));
        }
        if (!jsonObject.has(ACTION_KEY)) {
            throw new JsonParseException("(ConditionActionPairSerializer) " +
                    String.format("The JsonObject should have a '%s' key", ACTION_KEY));
        }

        // The id must be present and must be a string; its UUID format is checked separately
        // below, so the two failures give different messages.
        if (!jsonObject.has(ID_KEY)) {
            throw new JsonParseException("(ConditionActionPairSerializer) " +
                    String.format("The JsonObject should have a '%s' key", ID_KEY));
        }
        JsonElement idElement = jsonObject.get(ID_KEY);
        if (!idElement.isJsonPrimitive() || !idElement.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("(ConditionActionPairSerializer) " +
                    String.format("The '%s' key should be a UUID (based as a String)", ID_KEY));
        }

        UUID id = null;
        // UUID.fromString throws IllegalArgumentException on text not in UUID form, for example
        // "abc", and that is rethrown as JsonParseException with the cause kept. This runs outside
        // the later try, so it stays a JsonParseException and is not wrapped.
        try {
            id = UUID.fromString(idElement.getAsString());
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("(ConditionActionPairSerializer) "
                    + String.format("The '%s' key should be a UUID", ID_KEY), e);
        }

        // One event class types both halves, so the predicate and the consumer are always read for
        // the same event. A class that cannot be loaded, or a nested JsonParseException, is
        // wrapped in IllegalStateException.
        try {
            Class<T> eventClass = (Class<T>) Class.forName(eventClassElement.getAsString());
            SerializableTriPredicate<T> condition = context.deserialize(jsonObject.get(CONDITION_KEY),
                    TypeToken.getParameterized(SerializableTriPredicate.class, eventClass).getType());
            EventCondition<T> eventCondition = new EventCondition<>(eventClass, condition);

            SerializableTriConsumer<T> action = context.deserialize(jsonObject.get(ACTION_KEY),
                    TypeToken.getParameterized(SerializableTriConsumer.class, eventClass).getType());
            EventAction<T> eventAction = new EventAction<>(eventClass, action);
            return new ConditionActionPair<>(id, eventCondition, eventAction);
        } catch (ClassNotFoundException | JsonParseException e) {
            throw new IllegalStateException("(ConditionActionPairSerializer) Could not deserialize saved ConditionActionPair", e);
        }
    }

    @Override
    public JsonElement serialize(ConditionActionPair<T> conditionActionPair, Type type,
                                 JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // The top-level class comes from the pair itself, not from its condition or action, and it
        // is the one deserialize loads back.
        jsonObject.addProperty(EVENT_CLASS_KEY, conditionActionPair.getEventClass().getName());
        jsonObject.addProperty(ID_KEY, conditionActionPair.getId().toString());
        // Only the inner predicate and consumer are written. The EventCondition and EventAction
        // wrappers are rebuilt on read from the shared event class.
        jsonObject.add(CONDITION_KEY, context.serialize(conditionActionPair.getCondition().getCondition(),
                TypeToken.getParameterized(SerializableTriPredicate.class, conditionActionPair.getEventClass()).getType()));
        jsonObject.add(ACTION_KEY, context.serialize(conditionActionPair.getAction().getAction(),
                TypeToken.getParameterized(SerializableTriConsumer.class, conditionActionPair.getEventClass()).getType()));
        return jsonObject;
    }
}
