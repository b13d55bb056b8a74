/*
 * Converts an ItemAttribute to and from an object with a top-level "name" and a "modifier" object.
 * On reading, the modifier entries are flattened into a String-valued map, uuid and name are
 * filled in when missing, and the map is passed to AttributeModifier.deserialize. The attribute
 * itself is looked up by its enum constant name. On writing, the map from
 * AttributeModifier.serialize is copied into JSON properties.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.json.data.attr.ItemAttribute;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;

public class ItemAttributeSerializer implements ISerializer<ItemAttribute> {
    private final static String MODIFIER_KEY = "modifier";
    private final static String NAME_KEY = "name";
    private final static String MODIFIER_UUID_KEY = "uuid";
    /**
     * This has the same key text as NAME_KEY but is read inside the modifier object, whereas
     * NAME_KEY is read at the top level.
     */
    private final static String MODIFIER_NAME_KEY = "name";

    @Override
    public ItemAttribute deserialize(final JsonElement src, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = src.getAsJsonObject();

        if (!jsonObject.has(MODIFIER_KEY) || !jsonObject.get(MODIFIER_KEY).isJsonObject())
            throw new JsonParseException(String.format("There should be a top level key called '%s' and it should be an object. Please refer to the README file for additional information.", MODIFIER_KEY));
        if (!jsonObject.has(NAME_KEY))
            throw new JsonParseException(String.format("There should be a top level key (under attributes) called '%s' and it should be a string. Please refer to the README file for additional information.", NAME_KEY));

        // Every value is stored as a String; a non-string primitive keeps its JSON text, so 2.5
        // becomes "2.5".
        Map<String, Object> deserializedAttribute = new HashMap<>();

        jsonObject.getAsJsonObject(MODIFIER_KEY).entrySet().forEach(entry -> {
            // getAsJsonPrimitive throws IllegalStateException if a modifier entry is a nested
            // object, an array or JSON null.
            if (entry.getValue().getAsJsonPrimitive().isString()) {
                deserializedAttribute.put(entry.getKey(), entry.getValue().getAsString());
            } else {
                deserializedAttribute.put(entry.getKey(), entry.getValue().toString());
            }
        });

        // A missing uuid is replaced with a random one on every parse, so the same JSON yields a
        // different modifier UUID each time it is loaded.
        if (!deserializedAttribute.containsKey(MODIFIER_UUID_KEY)) deserializedAttribute.put(MODIFIER_UUID_KEY, UUID.randomUUID().toString());
        // A missing modifier name defaults to the top-level attribute name string.
        if (!deserializedAttribute.containsKey(MODIFIER_NAME_KEY)) deserializedAttribute.put(MODIFIER_NAME_KEY, jsonObject.get(NAME_KEY).getAsString());

        return new ItemAttribute(
                Attribute.valueOf(jsonObject.get(NAME_KEY).getAsString()),
                AttributeModifier.deserialize(deserializedAttribute)
        );
    }

    @Override
    public JsonElement serialize(final ItemAttribute src, final Type type, final JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(NAME_KEY, src.getAttribute().name());

        JsonObject jsonModifier = new JsonObject();
        // Strings and Numbers keep their JSON types; any other value is written as its toString
        // text.
        src.getAttributeModifier().serialize().forEach((k,v) -> {
            if (v instanceof String) {
                jsonModifier.addProperty(k, (String) v);
            }
            else if (v instanceof Number) {
                jsonModifier.addProperty(k, (Number) v);
            }
            else {
                jsonModifier.addProperty(k, v.toString());
            }
        });
        jsonObject.add(MODIFIER_KEY, jsonModifier);
        return jsonObject;
    }
}
