/*
 * Converts between CapabilitiesData and a JSON object whose keys are plugin names and whose values
 * are arrays of code strings. deserialize rejects any non-array value and skips null array items;
 * serialize writes each set back as an array in the set's iteration order.
 */
package fr.belbelia.translationlib.player.json.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.translationlib.player.json.data.CapabilitiesData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serializer for {@link CapabilitiesData}.
 * <p>
 * Each plugin maps to a JSON array of the language codes it declares, preserving declared case and
 * order (a {@code Set} for lookup with insertion order maintained).
 */
public class CapabilitiesDataSerializer implements ISerializer<CapabilitiesData> {

	@Override
	public CapabilitiesData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		// getAsJsonObject throws if the root is not an object, so a bare array or primitive fails
		// the whole parse.
		JsonObject jsonObject = jsonElement.getAsJsonObject();

		Map<String, Set<String>> capabilities = new HashMap<>();

		for (Map.Entry<String, JsonElement> pluginEntry : jsonObject.entrySet()) {
			JsonElement codesElem = pluginEntry.getValue();
			if (codesElem == null || !codesElem.isJsonArray()) {
				throw new JsonParseException("Capabilities for plugin '" + pluginEntry.getKey() + "' must be a JSON array");
			}
			// LinkedHashSet keeps the array order and drops exact duplicates only; case still
			// counts, e.g. ["en","EN","en"] yields {en, EN}.
			Set<String> codes = new LinkedHashSet<>();
			for (JsonElement codeElem : codesElem.getAsJsonArray()) {
				if (codeElem != null && !codeElem.isJsonNull()) {
					// getAsString also accepts numbers and booleans, so 12 is stored as the text
					// "12".
					codes.add(codeElem.getAsString());
				}
			}
			capabilities.put(pluginEntry.getKey(), codes);
		}

		return new CapabilitiesData(capabilities);
	}

	@Override
	public JsonElement serialize(CapabilitiesData data, Type type, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();

		// A null data or null map writes an empty object {}.
		if (data != null && data.getCapabilities() != null) {
			for (Map.Entry<String, Set<String>> pluginEntry : data.getCapabilities().entrySet()) {
				JsonArray codesArray = new JsonArray();
				for (String code : pluginEntry.getValue()) {
					codesArray.add(code);
				}
				jsonObject.add(pluginEntry.getKey(), codesArray);
			}
		}

		return jsonObject;
	}
}
