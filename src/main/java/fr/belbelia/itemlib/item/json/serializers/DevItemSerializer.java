/*
 * Gson adapter for DevItem. On reading, it first parses the shared Item fields through
 * ItemSerializerUtils and then attaches the forceUpdatePluginVersion string. On writing, it
 * serializes the Item part the same way and adds that key afterwards.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.json.data.DevItem;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;

public class DevItemSerializer implements ISerializer<DevItem> {
    private static final String FORCE_UPDATE_PLUGIN_VERSION_KEY = "forceUpdatePluginVersion";

    @Override
    public DevItem deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        // The base fields are parsed with Item.class as the target type, and this runs before the
        // object check below. The resulting Item is then wrapped together with the version.
        Item item = ItemSerializerUtils.deserialize(jsonElement, Item.class, context);

        if (!jsonElement.isJsonObject())
            throw new JsonParseException("The JsonElement should be a JsonObject. Please refer to the README file on how to setup a DevItem.");

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        String forceUpdatePluginVersion = ItemSerializerUtils.getString(jsonObject, FORCE_UPDATE_PLUGIN_VERSION_KEY, true);

        return new DevItem(item, forceUpdatePluginVersion);
    }

    @Override
    public JsonElement serialize(final DevItem devItem, final Type type, final JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = ItemSerializerUtils.serialize(devItem, Item.class, jsonSerializationContext).getAsJsonObject();

        // A null version omits the key entirely, so on a round trip it stays absent rather than
        // appearing as JSON null.
        if(devItem.getForceUpdatePluginVersion() != null)
            jsonObject.addProperty(FORCE_UPDATE_PLUGIN_VERSION_KEY, devItem.getForceUpdatePluginVersion());

        return jsonObject;
    }
}
