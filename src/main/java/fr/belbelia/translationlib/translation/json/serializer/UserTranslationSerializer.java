/*
 * Converts one user translation entry between JSON and UserTranslation. Reading follows the
 * developer entry's rules without the force-update version: code and translation are required, and
 * the translation may be a single string or an array of strings joined by a separator that is then
 * required. Writing always emits the joined text as one string with no separator field.
 */
package fr.belbelia.translationlib.translation.json.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.translationlib.translation.json.data.UserTranslation;

import java.lang.reflect.Type;

public class UserTranslationSerializer implements ISerializer<UserTranslation> {
    @Override
    public UserTranslation deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement codeElem = jsonObject.get("code");
        if (codeElem == null || codeElem.isJsonNull()) {
            throw new JsonParseException("Missing required field 'code' in UserTranslation JSON");
        }
        String code = codeElem.getAsString();

        JsonElement translation = jsonObject.get("translation");
        if (translation == null || translation.isJsonNull()) {
            throw new JsonParseException("Missing required field 'translation' for code '" + code + "' in UserTranslation JSON");
        }

        // Starting from an empty string means an empty array gives an empty translation.
        String finalTranslation = "";
        if (translation.isJsonArray()) {
            // Array translations are joined with the given separator
            JsonElement separatorElem = jsonObject.get("separator");
            if (separatorElem == null || separatorElem.isJsonNull()) {
                throw new JsonParseException("Missing required field 'separator' for array translation of code '" + code + "'");
            }
            String separator = separatorElem.getAsString();
            JsonArray translationArray = translation.getAsJsonArray();
            for (int i = 0; i < translationArray.size(); i++) {
                JsonElement je = translationArray.get(i);
                finalTranslation += je.getAsString() + (i == (translationArray.size() - 1) ? "" : separator);
            }
        } else if (translation.isJsonPrimitive() && translation.getAsJsonPrimitive().isString()) {
            finalTranslation = translation.getAsString();
        } else {
            throw new JsonParseException("Error during deserialization of the translation for code '" + code + "'");
        }

        // Any other field in the entry, such as forceUpdatePluginVersion, is not read and is
        // therefore dropped.
        return new UserTranslation(code, finalTranslation);
    }

    @Override
    public JsonElement serialize(UserTranslation userTranslation, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", userTranslation.getCode());
        jsonObject.addProperty("translation", userTranslation.getTranslation());
        return jsonObject;
    }
}
