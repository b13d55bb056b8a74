/*
 * Converts the language object between JSON and Language. languageCode is required, the display
 * name comes from an optional field named language, and isDefault is false unless it is present
 * and true. Writing mirrors this by leaving out a null name and a false default.
 */
package fr.belbelia.translationlib.translation.json.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.translationlib.translation.json.data.Language;

import java.lang.reflect.Type;

public class LanguageSerializer implements ISerializer<Language> {
    @Override
    public Language deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement languageCodeElem = jsonObject.get("languageCode");
        if (languageCodeElem == null || languageCodeElem.isJsonNull()) {
            throw new JsonParseException("Missing required field 'languageCode' in 'language' object. Example: {\"languageCode\": \"en\", \"isDefault\": true}");
        }
        String languageCode = languageCodeElem.getAsString();

        JsonElement nameElem = jsonObject.get("language");
        // An absent or JSON null name becomes a null name, which serialize then omits.
        String name = (nameElem != null && !nameElem.isJsonNull()) ? nameElem.getAsString() : null;

        JsonElement isDefaultJson = jsonObject.get("isDefault");
        // An absent or null field counts as false; a present value is read with getAsBoolean, so
        // the string "true" also reads as true.
        boolean isDefault = (isDefaultJson != null && !isDefaultJson.isJsonNull()) && isDefaultJson.getAsBoolean();

        return new Language(languageCode, name, isDefault);
    }

    @Override
    public JsonElement serialize(Language lang, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("languageCode", lang.getLanguageCode());
        if (lang.getName() != null) jsonObject.addProperty("language", lang.getName());
        // Only true is written, which matches the read side, where a missing field means false.
        if (lang.isDefault()) jsonObject.addProperty("isDefault", true);
        return jsonObject;
    }
}
