/*
 * Converts developer translation files between JSON and DevLanguageFile. Reading requires a
 * language object and a translations array, and hands each nested element to the context, so the
 * serializers registered for Language and DevTranslation decide their shape. If
 * defaultForceUpdatePluginVersion is present, every translation is then rebuilt with the higher of
 * that default and its own force-update version. Writing emits only language and translations, so
 * the file-wide default is not written back, having already been merged into each translation.
 */
package fr.belbelia.translationlib.translation.json.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.translationlib.translation.json.data.DevLanguageFile;
import fr.belbelia.translationlib.translation.json.data.DevTranslation;
import fr.belbelia.translationlib.translation.json.data.Language;
import fr.belbelia.translationlib.utils.VersionComparator;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class DevLanguageFileSerializer implements ISerializer<DevLanguageFile> {
    /**
     * Shared across calls and used only to pick the larger of two version strings.
     */
    private final VersionComparator versionComparator = new VersionComparator();
    @Override
    public DevLanguageFile deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement langElem = jsonObject.get("language");
        if (langElem == null || langElem.isJsonNull()) {
            throw new JsonParseException("Missing required field 'language' in a developer translation file. Each translation JSON file must contain a 'language' object with at least a 'languageCode' field. Example: {\"language\": {\"languageCode\": \"en\", \"isDefault\": true}, \"translations\": [...]}. Contact the plugin developer.");
        }

        Language lang = jsonDeserializationContext.deserialize(langElem, Language.class);
        // The reference lets the forEach lambda below add to the set while the set itself can
        // still be replaced when the default version is applied.
        AtomicReference<Set<DevTranslation>> translations = new AtomicReference<>(new HashSet<>());

        JsonElement translationsElem = jsonObject.get("translations");
        if (translationsElem == null || translationsElem.isJsonNull()) {
            throw new JsonParseException("Missing required field 'translations' in a developer translation file (language: '" + lang.getLanguageCode() + "'). Contact the plugin developer.");
        }
        // This is checked before iterating so a wrong type gets this descriptive message instead
        // of the generic error from getAsJsonArray.
        if (!translationsElem.isJsonArray()) throw new JsonParseException("Field 'translations' must be a JSON array in a developer translation file (language: '" + lang.getLanguageCode() + "'). Contact the plugin developer.");
        // Collecting into a HashSet drops the order the entries had in the array.
        translationsElem.getAsJsonArray().forEach(translationJson -> translations.get().add(jsonDeserializationContext.deserialize(translationJson, DevTranslation.class)));

        // A file-wide minimum force-update version raises each translation's own version
        JsonElement defaultForceUpdatePluginVersionJson = jsonObject.get("defaultForceUpdatePluginVersion");
        if (defaultForceUpdatePluginVersionJson != null && !defaultForceUpdatePluginVersionJson.isJsonNull()) {
            String defaultForceUpdatePluginVersion = defaultForceUpdatePluginVersionJson.getAsString();

            translations.set(translations.get()
                    .stream()
                    .map(devTranslation -> {
                        // For example, a default of 1.2.0 and a translation's own 1.3.0 keep
                        // 1.3.0, while a translation at 1.0.0 is raised to 1.2.0.
                        String finalForceUpdateVersion = versionComparator.maxVersion(defaultForceUpdatePluginVersion, devTranslation.getForceUpdatePluginVersion());
                        // A new DevTranslation is built instead of changing the old one, keeping
                        // the code and the text as they were.
                        return new DevTranslation(devTranslation.getCode(), devTranslation.getTranslation(), finalForceUpdateVersion);
                    })
                    .collect(Collectors.toSet())
            );
        }

        return new DevLanguageFile(lang, translations.get());
    }

    @Override
    public JsonElement serialize(DevLanguageFile devLanguageFile, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("language", jsonSerializationContext.serialize(devLanguageFile.getLanguage(), Language.class));

        JsonArray translationArray = new JsonArray();
        // Each entry goes through the context, so the registered DevTranslation serializer decides
        // its JSON shape.
        devLanguageFile.getTranslations().forEach(devTranslation -> translationArray.add(jsonSerializationContext.serialize(devTranslation, DevTranslation.class)));
        jsonObject.add("translations", translationArray);

        return jsonObject;
    }
}
