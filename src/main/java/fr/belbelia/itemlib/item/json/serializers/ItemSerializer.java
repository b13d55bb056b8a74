/*
 * Gson adapter for plain Item that hands the caller's requested type straight to
 * ItemSerializerUtils in both directions; DevItemSerializer reuses the same helpers.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;

public class ItemSerializer implements ISerializer<Item> {

    @Override
    public Item deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Unlike DevItemSerializer, which always passes Item.class, this forwards whatever type
        // Gson requested.
        return ItemSerializerUtils.deserialize(jsonElement, type, jsonDeserializationContext);
    }

    @Override
    public JsonElement serialize(final Item item, final Type type, final JsonSerializationContext jsonSerializationContext) {
        return ItemSerializerUtils.serialize(item, type, jsonSerializationContext);
    }
}
