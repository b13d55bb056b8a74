/*
 * Converts one developer translation entry between JSON and DevTranslation. Reading requires code
 * and translation and takes forceUpdatePluginVersion when present. The translation may be a single
 * string or an array of strings joined by a separator that is then required. Writing always emits
 * the translation as one string with no separator, so an array read in comes back out as the
 * joined string.
 */
package fr.belbelia.translationlib.translation.json.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.translationlib.translation.json.data.DevTranslation;

import java.lang.reflect.Type;

public class DevTranslationSerializer implements ISerializer<DevTranslation> {
    @Override
    public DevTranslation deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement codeElem = jsonObject.get("code");
        if (codeElem == null || codeElem.isJsonNull()) {
            throw new JsonParseException("Missing required field 'code' in DevTranslation JSON");
        }
        String code = codeElem.getAsString();

        JsonElement translation = jsonObject.get("translation");
        if (translation == null || translation.isJsonNull()) {
            throw new JsonParseException("Missing required field 'translation' for code '" + code + "' in DevTranslation JSON");
        }

        JsonElement forceUpdatePluginVersionJson = jsonObject.get("forceUpdatePluginVersion");
        // This stays null when the field is absent or JSON null, and serialize then leaves the
        // field out, so a round trip keeps it absent.
        String forceUpdatePluginVersion = null;
        if (forceUpdatePluginVersionJson != null && !forceUpdatePluginVersionJson.isJsonNull()) {
            forceUpdatePluginVersion = forceUpdatePluginVersionJson.getAsString();
        }

        // Starting from an empty string means an empty array yields an empty translation.
        String finalTranslation = "";
        if (translation.isJsonArray()) {
            // Array translations are joined with the given separator
            JsonElement separatorElem = jsonObject.get("separator");
            if (separatorElem == null || separatorElem.isJsonNull()) {
                throw new JsonParseException("Missing required field 'separator' for array translation of code '" + code + "'");
            }
            String separator = separatorElem.getAsString();
            JsonArray translationArray = translation.getAsJsonArray();
            // The separator is placed after every element except the last. For example,
            // ["a","b","c"] with separator ", " gives "a, b, c", and a one-element array yields
            // just that element.
            for (int i = 0; i < translationArray.size(); i++) {
                JsonElement je = translationArray.get(i);
                finalTranslation += je.getAsString() + (i == (translationArray.size() - 1) ? "" : separator);
            }
        } else if (translation.isJsonPrimitive() && translation.getAsJsonPrimitive().isString()) {
            finalTranslation = translation.getAsString();
        } else {
            throw new JsonParseException("Error during deserialization of the translation for code '" + code + "'");
        }

        return new DevTranslation(code, finalTranslation, forceUpdatePluginVersion);
    }

    @Override
    public JsonElement serialize(DevTranslation devTranslation, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", devTranslation.getCode());
        jsonObject.addProperty("translation", devTranslation.getTranslation());
        // A null version is skipped, so the field appears only when the translation has one.
        if (devTranslation.getForceUpdatePluginVersion() != null) {
            jsonObject.addProperty("forceUpdatePluginVersion", devTranslation.getForceUpdatePluginVersion());
        }
        return jsonObject;
    }
}
