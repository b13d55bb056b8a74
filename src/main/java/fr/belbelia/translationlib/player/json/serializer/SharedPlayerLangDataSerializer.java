/*
 * Maps SharedPlayerLangData to a JSON object keyed by UUID string, each value an object with an
 * optional preferred string plus plugins and applied objects mapping plugin name to code. Parsing
 * is strict about the outer shape, where keys must be UUIDs and values objects, but lenient
 * inside: a missing or non-object plugins or applied becomes an empty map and null values are
 * dropped. Writing always emits both maps, even when empty, and omits preferred when it is null,
 * so a round trip keeps a null preference absent.
 */
package fr.belbelia.translationlib.player.json.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.translationlib.player.json.data.SharedPlayerEntry;
import fr.belbelia.translationlib.player.json.data.SharedPlayerLangData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serializer for {@link SharedPlayerLangData}, keyed by player UUID. Each player maps to an object
 * carrying the optional global {@code preferred} plus the {@code plugins} code slice and the
 * {@code applied} last-applied preference per owning plugin.
 */
public class SharedPlayerLangDataSerializer implements ISerializer<SharedPlayerLangData> {

	private static final String PREFERRED_FIELD = "preferred";
	private static final String PLUGINS_FIELD = "plugins";
	private static final String APPLIED_FIELD = "applied";

	@Override
	public SharedPlayerLangData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = jsonElement.getAsJsonObject();

		Map<UUID, SharedPlayerEntry> entries = new HashMap<>();

		for (Map.Entry<String, JsonElement> uuidEntry : jsonObject.entrySet()) {
			String key = uuidEntry.getKey();
			UUID uuid;
			try {
				// The key must parse as a UUID; one bad key aborts the whole file rather than
				// skipping that player, with the cause wrapped in JsonParseException.
				uuid = UUID.fromString(key);
			} catch (IllegalArgumentException e) {
				throw new JsonParseException("Invalid UUID key in players.json: '" + key + "'", e);
			}

			JsonElement valueElem = uuidEntry.getValue();
			if (valueElem == null || !valueElem.isJsonObject()) {
				throw new JsonParseException("Player entry for UUID '" + key + "' must be a JSON object");
			}
			JsonObject entryObject = valueElem.getAsJsonObject();

			JsonElement preferredElem = entryObject.get(PREFERRED_FIELD);
			// An absent field and an explicit JSON null both give a null preference, meaning no
			// global language is set.
			String preferred = (preferredElem != null && !preferredElem.isJsonNull()) ? preferredElem.getAsString() : null;

			Map<String, String> pluginToCode = readStringMap(entryObject.get(PLUGINS_FIELD));
			Map<String, String> pluginToAppliedPreferred = readStringMap(entryObject.get(APPLIED_FIELD));

			entries.put(uuid, new SharedPlayerEntry(preferred, pluginToCode, pluginToAppliedPreferred));
		}

		return new SharedPlayerLangData(entries);
	}

	/**
	 * Never returns null: a missing element or any non-object, e.g. "plugins": [], yields an empty
	 * map, and entries whose value is null are omitted.
	 */
	private static Map<String, String> readStringMap(JsonElement element) {
		Map<String, String> map = new HashMap<>();
		if (element == null || !element.isJsonObject()) {
			return map;
		}
		for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
			JsonElement value = entry.getValue();
			if (value != null && !value.isJsonNull()) {
				map.put(entry.getKey(), value.getAsString());
			}
		}
		return map;
	}

	@Override
	public JsonElement serialize(SharedPlayerLangData data, Type type, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();

		if (data != null && data.getEntries() != null) {
			for (Map.Entry<UUID, SharedPlayerEntry> entry : data.getEntries().entrySet()) {
				SharedPlayerEntry value = entry.getValue();
				JsonObject entryObject = new JsonObject();
				// preferred is left out rather than written as null, and deserialize reads the
				// absence back as null.
				if (value.getPreferred() != null) {
					entryObject.addProperty(PREFERRED_FIELD, value.getPreferred());
				}
				entryObject.add(PLUGINS_FIELD, writeStringMap(value.getPluginToCode()));
				entryObject.add(APPLIED_FIELD, writeStringMap(value.getPluginToAppliedPreferred()));
				// UUID.toString gives the hyphenated form that UUID.fromString accepts when the
				// file is read back.
				jsonObject.add(entry.getKey().toString(), entryObject);
			}
		}

		return jsonObject;
	}

	private static JsonObject writeStringMap(Map<String, String> map) {
		JsonObject object = new JsonObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			object.addProperty(entry.getKey(), entry.getValue());
		}
		return object;
	}
}
