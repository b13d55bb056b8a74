/*
 * Reads and writes the top-level items document: a currentPluginVersion string plus an items array
 * whose elements are each handed to the Gson context as an Item. deserialize rejects a missing or
 * non-string version, and a missing or non-array items key, with JsonParseException. serialize
 * writes both keys back, with items in the collection's iteration order.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.UserItems;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * Serializer of {@link UserItems}
 */
public class UserItemsSerializer implements ISerializer<UserItems> {

	private static final String CURRENT_PLUGIN_VERSION_KEY = "currentPluginVersion";
	private static final String ITEMS_KEY = "items";

	@Override
	public UserItems deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		JsonObject jsonObject = jsonElement.getAsJsonObject();

		// Numbers are rejected even though getAsString could turn them into text, so "1.2" passes
		// but 1.2 fails; the text itself is not checked against the x.y.z form.
		if (!jsonObject.has(CURRENT_PLUGIN_VERSION_KEY) || !jsonObject.get(CURRENT_PLUGIN_VERSION_KEY).isJsonPrimitive()
				|| !jsonObject.get(CURRENT_PLUGIN_VERSION_KEY).getAsJsonPrimitive().isString()) {
			throw new JsonParseException(String.format("There should be a top level key called '%s' and it should be a string describing a version (ex: x.y.z). " +
							"Please refer to the README file for more information.",
					CURRENT_PLUGIN_VERSION_KEY));
        }
        String currentPluginVersion = jsonObject.get(CURRENT_PLUGIN_VERSION_KEY).getAsString();

		if (!jsonObject.has(ITEMS_KEY) || !jsonObject.get(ITEMS_KEY).isJsonArray()) {
			throw new JsonParseException(
					String.format("There should be a top level key called '%s' and it should be an array of Items. Please refer to the README file for more information.",
							ITEMS_KEY));
        }

		// Collected into a HashSet, so items that Item.equals treats as equal are kept once and
		// document order is lost; an empty array gives an empty set.
		Set<Item> items = new HashSet<>();
		jsonObject.get(ITEMS_KEY).getAsJsonArray().forEach(jsonItem -> items.add(jsonDeserializationContext.deserialize(jsonItem, Item.class)));

		return new UserItems(currentPluginVersion, items);
	}

	@Override
	public JsonElement serialize(UserItems userItems, Type type, JsonSerializationContext jsonSerializationContext) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(CURRENT_PLUGIN_VERSION_KEY, userItems.getCurrentPluginVersion());
		JsonArray jsonArray = new JsonArray();
		userItems.getItems().forEach(menuItem -> jsonArray.add(jsonSerializationContext.serialize(menuItem, Item.class)));
		jsonObject.add(ITEMS_KEY, jsonArray);
		return jsonObject;
	}
}
