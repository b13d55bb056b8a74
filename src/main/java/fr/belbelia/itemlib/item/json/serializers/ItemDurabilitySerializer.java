/*
 * Reads an item durability from a single JSON primitive. A number becomes a RawItemDurability, and
 * a string is tried against PercentageItemDurability's pattern. Writing is delegated to the
 * durability object's own serialize method.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.json.data.attr.durability.IItemDurability;
import fr.belbelia.itemlib.item.json.data.attr.durability.PercentageItemDurability;
import fr.belbelia.itemlib.item.json.data.attr.durability.RawItemDurability;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;

public class ItemDurabilitySerializer implements ISerializer<IItemDurability> {

    @Override
    public IItemDurability deserialize(final JsonElement src, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Input that is not a primitive makes Gson throw IllegalStateException here, not a
        // JsonParseException.
        JsonPrimitive jsonPrimitive = src.getAsJsonPrimitive();

        if(jsonPrimitive.isNumber()) {
            int durability = jsonPrimitive.getAsInt();
            return new RawItemDurability(durability);
        } else if(jsonPrimitive.isString()){
            String durabilityStr = jsonPrimitive.getAsString();
            try {
                // Runtime failures while parsing the string are rethrown as JsonParseException
                // with the cause attached. A null result means no pattern matched and falls
                // through to the generic error below, just as a boolean primitive does.
                IItemDurability itemDurability = parseDurabilityFromString(durabilityStr);
                if(itemDurability != null) {
                    return itemDurability;
                }
            } catch (RuntimeException e) {
                throw new JsonParseException("Unable to parse IItemDurability from json string", e);
            }
        }

        throw new JsonParseException(String.format("Unable to parse IItemDurability from json %s", src));
    }

    @Override
    public JsonElement serialize(final IItemDurability src, final Type type, final JsonSerializationContext jsonSerializationContext) {
        return src.serialize();
    }

    /**
     * Only the percentage pattern is tried. The null check implies that matchStringPattern returns
     * null on a mismatch, which this method then passes on to its caller.
     */
    private static IItemDurability parseDurabilityFromString(final String durabilityStr) {
        IItemDurability itemDurability = null;

        if ((itemDurability = PercentageItemDurability.matchStringPattern(durabilityStr)) != null) {
            return itemDurability;
        }

        return itemDurability;
    }
}
