/*
 * Converts a user's language file between JSON and UserLanguageFile. Reading requires
 * currentPluginVersion and language, while translations may be missing or null, giving an empty
 * set; a present value that is not an array is rejected. Nested objects are handed back to the
 * context, so the registered Language and UserTranslation serializers decide their shape. Writing
 * sorts translations by code, so the saved file has a stable order whatever the set's iteration
 * order.
 */
package fr.belbelia.translationlib.translation.json.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.translationlib.translation.json.data.Language;
import fr.belbelia.translationlib.translation.json.data.UserLanguageFile;
import fr.belbelia.translationlib.translation.json.data.UserTranslation;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class UserLanguageFileSerializer implements ISerializer<UserLanguageFile> {
    @Override
    public UserLanguageFile deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement cpvElem = jsonObject.get("currentPluginVersion");
        if (cpvElem == null || cpvElem.isJsonNull()) {
            // The message points to deleting the file, because a hand-edited copy can be
            // regenerated on the next start.
            throw new JsonParseException("Missing required field 'currentPluginVersion' in a user translation file. This file may have been manually edited incorrectly or is corrupted. You can delete the file in plugins/<PluginName>/lang/ and restart the server to regenerate it.");
        }
        String currentPluginVersion = cpvElem.getAsString();

        JsonElement langElem = jsonObject.get("language");
        if (langElem == null || langElem.isJsonNull()) {
            throw new JsonParseException("Missing required field 'language' in a user translation file. This file may have been manually edited incorrectly or is corrupted. You can delete the file in plugins/<PluginName>/lang/ and restart the server to regenerate it.");
        }

        Language lang = jsonDeserializationContext.deserialize(langElem, Language.class);

        // Unlike the developer file, a missing translations field is allowed and leaves this set
        // empty.
        Set<UserTranslation> translations = new HashSet<>();

        JsonElement translationsElem = jsonObject.get("translations");
        if (translationsElem != null && !translationsElem.isJsonNull()) {
            if (!translationsElem.isJsonArray()) {
                throw new JsonParseException("Field 'translations' must be a JSON array in a user translation file (language: '" + lang.getLanguageCode() + "'). This file may have been manually edited incorrectly. You can delete the file in plugins/<PluginName>/lang/ and restart the server to regenerate it.");
            }
            translationsElem.getAsJsonArray().forEach(translationJson -> translations.add(jsonDeserializationContext.deserialize(translationJson, UserTranslation.class)));
        }

        return new UserLanguageFile(currentPluginVersion, lang, translations);
    }

    @Override
    public JsonElement serialize(UserLanguageFile userLanguageFile, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        // This is added first, and JsonObject keeps insertion order, so the version appears at the
        // top of the written file.
        jsonObject.addProperty("currentPluginVersion", userLanguageFile.getCurrentPluginVersion());

        jsonObject.add("language", jsonSerializationContext.serialize(userLanguageFile.getLanguage(), Language.class));

        JsonArray translationArray = new JsonArray();
        userLanguageFile.getTranslations()
                .stream()
                .sorted(Comparator.comparing(UserTranslation::getCode))
                .forEach(userTranslation -> translationArray.add(jsonSerializationContext.serialize(userTranslation, UserTranslation.class)));

        jsonObject.add("translations", translationArray);
        return jsonObject;
    }
}
