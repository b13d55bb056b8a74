/*
 * Converts an InventoryRecoverConfig to and from a JSON array with one object per
 * condition/listener pair. Each object holds the event class name, the condition and its listener
 * config. The class name is written on serialize and read first on deserialize, so that the
 * condition can be rebuilt with its concrete generic type through the Gson context.
 */
package fr.belbelia.itemlib.inventory.json.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;
import fr.belbelia.itemlib.inventory.json.data.InventoryRecoverConfig;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.player.PlayerEvent;

public class InventoryRecoverConfigSerializer implements ISerializer<InventoryRecoverConfig> {
    @Override
    public InventoryRecoverConfig deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // The input must be a JSON array, otherwise Gson throws. An empty array yields a config
        // with an empty map.
        final JsonArray jsonArray = json.getAsJsonArray();
        final Map<EventCondition<? extends PlayerEvent>, EventListenerConfig> recoverInventoryEventConditions = new HashMap<>();
        jsonArray.forEach(jsonElement -> {
            try {
                final JsonObject jsonObject = jsonElement.getAsJsonObject();
                // The stored class name is loaded by reflection and cast without a check. It is
                // only used to build the parameterized type on the next line.
                final Class<? extends PlayerEvent> eventClass = (Class<? extends PlayerEvent>) Class.forName(jsonObject.get("eventClass").getAsString());
                // Building EventCondition<eventClass> lets whatever the context resolves for that
                // parameterized type read the nested condition.
                final EventCondition<? extends PlayerEvent> condition = context.deserialize(jsonObject.get("eventCondition"), TypeToken.getParameterized(EventCondition.class, eventClass).getType());
                final EventListenerConfig eventListenerConfig = context.deserialize(jsonObject.get("eventConfig"), EventListenerConfig.class);
                // Conditions are map keys, so when two entries have equal conditions only the last
                // listener config is kept.
                recoverInventoryEventConditions.put(condition, eventListenerConfig);
            } catch (final ClassNotFoundException e) {
                // The checked exception cannot leave the forEach lambda, so it is wrapped. One
                // unknown class aborts the whole read.
                throw new IllegalStateException("Could not deserialize saved inventory data", e);
            }
        });
        return new InventoryRecoverConfig(recoverInventoryEventConditions);
    }

    @Override
    public JsonElement serialize(final InventoryRecoverConfig src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonArray jsonArray = new JsonArray();
        src.getEventsData().forEach((playerEventCondition, eventListenerConfig) -> {
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("eventClass", playerEventCondition.getEventClass().getName());
            // Uses the same parameterized type as deserialize, so both directions resolve the
            // condition the same way.
            jsonObject.add("eventCondition", context.serialize(playerEventCondition, TypeToken.getParameterized(EventCondition.class, playerEventCondition.getEventClass()).getType()));
            jsonObject.add("eventConfig", context.serialize(eventListenerConfig, EventListenerConfig.class));
            jsonArray.add(jsonObject);
        });
        return jsonArray;
    }
}
