/*
 * Gson converter between PlayersData and a JSON object keyed by player UUID, where each value is
 * an object with a nullable "name" and a required "languageCode". For example, a key such as
 * "0f...-uuid" might map to {"name": null, "languageCode": "en"}, which reads back as a PlayerData
 * with a null name and code "en". Deserializing fails as a whole on the first bad entry by
 * throwing, and PlayersLangFileManager.getPlayersData then logs the error and falls back to empty
 * data.
 */
package fr.belbelia.translationlib.player.json.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.translationlib.player.json.data.PlayerData;
import fr.belbelia.translationlib.player.json.data.PlayersData;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayersDataSerializer
        implements ISerializer<PlayersData> {

    @Override
    public PlayersData deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // If the root element is not a JSON object, Gson throws here.
        JsonObject obj = json.getAsJsonObject();
        Set<PlayerData> set = new HashSet<>();

        obj.entrySet().forEach(uuidPlayerDataEntry -> {
            // Parse UUID key
            String keyStr = uuidPlayerDataEntry.getKey();
            UUID uuid;
            try {
                uuid = UUID.fromString(keyStr);
            } catch (IllegalArgumentException e) {
                // A single bad key aborts the whole file rather than skipping that entry.
                throw new JsonParseException("Invalid UUID key in PlayersData JSON: '" + keyStr + "'", e);
            }

            JsonElement valueElem = uuidPlayerDataEntry.getValue();
            if (valueElem == null || !valueElem.isJsonObject()) {
                throw new JsonParseException("Player data for UUID '" + keyStr + "' must be a JSON object");
            }

            JsonObject playerDataObject = valueElem.getAsJsonObject();

            // Optional name
            JsonElement nameElem = playerDataObject.get("name");
            String name = null;
            if (nameElem != null && !nameElem.isJsonNull()) {
                // A number is converted to text, but an object or array value makes getAsString
                // throw.
                name = nameElem.getAsString();
            }

            // Required languageCode
            JsonElement langElem = playerDataObject.get("languageCode");
            if (langElem == null || langElem.isJsonNull()) {
                throw new JsonParseException("Missing required field 'languageCode' for player '" + keyStr + "'");
            }
            // An empty string is accepted here, because only a missing or null value is rejected.
            String languageCode = langElem.getAsString();

            set.add(new PlayerData(uuid, name, languageCode));
        });
        return new PlayersData(set);
    }

    @Override
    public JsonElement serialize(PlayersData src, Type type, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();
        // If the set is null, the result is an empty object {}.
        if (src.getPlayersData() != null) {
            src.getPlayersData().forEach(playerData -> {
                JsonObject playerDataJson = new JsonObject();
                // A null name is written as an explicit JSON null, which deserialize reads back as
                // null.
                playerDataJson.add("name", playerData.getName() == null
                        ? JsonNull.INSTANCE
                        : new JsonPrimitive(playerData.getName()));
                playerDataJson.add("languageCode", new JsonPrimitive(playerData.getLanguageCode()));
                // The key uses UUID.toString, the same form UUID.fromString parses on load. If two
                // entries share a UUID, add replaces the first, so the last one written wins.
                obj.add(playerData.getUuid().toString(), playerDataJson);
            });
        }
        return obj;
    }

}
