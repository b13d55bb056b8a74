/*
 * Gson adapter for DevItems, the top-level document holding an "items" array. On reading, each
 * array element is handed to whatever adapter the context has for DevItem, and the results are
 * gathered into a set. Items still lacking a version then receive the optional
 * defaultForceUpdatePluginVersion. On writing, only the items array is emitted, so any default
 * that was applied survives as a per-item value instead of the top-level key.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.json.data.DevItem;
import fr.belbelia.itemlib.item.json.data.DevItems;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class DevItemsSerializer implements ISerializer<DevItems> {
    private final static String ITEMS_KEY = "items";
    private final static String DEFAULT_FORCE_UPDATE_PLUGIN_VERSION_KEY = "defaultForceUpdatePluginVersion";

    @Override
    public DevItems deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Gson's getAsJsonObject throws IllegalStateException when the root is not an object,
        // before the key check below runs.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has(ITEMS_KEY) || !jsonObject.get(ITEMS_KEY).isJsonArray())
            throw new JsonParseException(String.format("There should be a top level key called '%s' and it should be an array of Items.", ITEMS_KEY));

        // The AtomicReference serves as a mutable holder, so the lambda can add to the set and the
        // default step can later replace it. No threads are involved.
        AtomicReference<Set<DevItem>> items = new AtomicReference<>(new HashSet<>());
        // Items are stored in a HashSet, so entries that DevItem.equals deems equal collapse and
        // the array order is not kept.
        jsonObject.get(ITEMS_KEY).getAsJsonArray().forEach(
                jsonItem -> items.get().add(
                        jsonDeserializationContext.deserialize(jsonItem, DevItem.class)
                )
        );

        JsonElement defaultForceUpdatePluginVersionJson = jsonObject.get(DEFAULT_FORCE_UPDATE_PLUGIN_VERSION_KEY);
        if(defaultForceUpdatePluginVersionJson != null) {
            // getAsString accepts a JSON primitive; an object or array under this key throws.
            String defaultForceUpdatePluginVersion = defaultForceUpdatePluginVersionJson.getAsString();
            // Items without their own version fall back to the default one
            items.set(items.get().stream()
                    .map(devItem -> devItem.getForceUpdatePluginVersion() == null
                            ? new DevItem(devItem, defaultForceUpdatePluginVersion)
                            : devItem)
                    .collect(Collectors.toSet())
            );
        }

        return new DevItems(items.get());
    }

    @Override
    public JsonElement serialize(final DevItems devItems, final Type type, final JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();

        JsonArray jsonArray = new JsonArray();
        // The defaultForceUpdatePluginVersion key is not written back.
        devItems.getItems().forEach(
                menuItem -> jsonArray.add(
                        jsonSerializationContext.serialize(menuItem, DevItem.class)
                )
        );

        jsonObject.add(ITEMS_KEY, jsonArray);
        return jsonObject;
    }
}
