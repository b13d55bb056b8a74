/*
 * Converts an ItemEnchantment to and from an object with a string "name" and a numeric "level". In
 * both directions the name goes through the version-specific layer returned by
 * VersionResolver.getNms(). The stored name is therefore whatever getEnchantmentName produces, and
 * reading depends on getEnchantment accepting that same text.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.json.data.attr.ItemEnchantment;
import fr.belbelia.itemlib.nmsversion.VersionResolver;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;

import org.bukkit.enchantments.Enchantment;

public class ItemEnchantmentSerializer implements ISerializer<ItemEnchantment> {
    private final static String NAME_KEY = "name";
    private final static String LEVEL_KEY = "level";

    @Override
    public ItemEnchantment deserialize(final JsonElement src, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = src.getAsJsonObject();

        // Each key must be present, be a primitive, and have the right kind (a string for name, a
        // number for level); otherwise a JsonParseException names the offending key.
        if (!jsonObject.has(NAME_KEY) || !jsonObject.get(NAME_KEY).isJsonPrimitive() || !jsonObject.get(NAME_KEY).getAsJsonPrimitive().isString())
            throw new JsonParseException(String.format("There should be a top level key (under enchantments) called '%s' and it should be a string. Please refer to the README file for additional information.", NAME_KEY));
        if (!jsonObject.has(LEVEL_KEY) || !jsonObject.get(LEVEL_KEY).isJsonPrimitive() || !jsonObject.get(LEVEL_KEY).getAsJsonPrimitive().isNumber())
            throw new JsonParseException(String.format("There should be a top level key (under enchantments) called '%s' and it should be an integer. Please refer to the README file for additional information.", LEVEL_KEY));

        // How an unknown name is handled is left to getEnchantment; its result is passed on to
        // ItemEnchantment without a check here.
        Enchantment enchantment = VersionResolver.getNms().getEnchantment(jsonObject.get(NAME_KEY).getAsString());

        return new ItemEnchantment(enchantment, jsonObject.get(LEVEL_KEY).getAsInt());
    }

    @Override
    public JsonElement serialize(final ItemEnchantment src, final Type type, final JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // The stored level is the raw int, with no range check in either direction.
        jsonObject.addProperty(NAME_KEY, VersionResolver.getNms().getEnchantmentName(src.getEnchantment()));
        jsonObject.addProperty(LEVEL_KEY, src.getLevel());
        return jsonObject;
    }
}
