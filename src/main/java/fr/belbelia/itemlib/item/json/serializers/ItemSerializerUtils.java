/*
 * Converts between an Item and its JSON object form, handing nested types (enchantments,
 * attributes, slot events and durability) to the Gson context and writing flags and enums as plain
 * names. deserialize reads each optional key into a default of an empty list or null. It then
 * checks the keys that depend on the server version from VersionResolver and validates the
 * required keys before it builds the Item. serialize writes only non-null values and non-empty
 * lists, so an item it writes reads back with the same defaults. getString is the shared text
 * reader on the reading side: it turns a missing key or an empty string into null and enforces
 * required keys and allowed-value sets.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.ItemAttribute;
import fr.belbelia.itemlib.item.json.data.attr.ItemEnchantment;
import fr.belbelia.itemlib.item.json.data.attr.ItemSlotsEvents;
import fr.belbelia.itemlib.item.json.data.attr.ItemTrim;
import fr.belbelia.itemlib.item.json.data.attr.ItemType;
import fr.belbelia.itemlib.item.json.data.attr.durability.IItemDurability;
import fr.belbelia.itemlib.nmsversion.VersionResolver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemFlag;

public class ItemSerializerUtils {

	/**
	 * Key names shared by deserialize and serialize, so both directions read and write the same
	 * keys; trim and its material and pattern keys are written as literal strings instead.
	 */
	private static final String NAME_TRANSLATION_CODE_KEY = "nameTranslationCode";
	private static final String LORE_TRANSLATION_CODE_KEY = "loreTranslationCode";
	private static final String NAME_KEY = "name";
	private static final String LORE_KEY = "lore";
	private static final String ENCHANTMENTS_KEY = "enchantments";
	private static final String FLAGS_KEY = "flags";
	private static final String ATTRIBUTES_KEY = "attributes";
	private static final String PERSISTENT_DATA_TAGS_KEY = "persistentDataTags";
	private static final String TECHNICAL_NAME_KEY = "technicalName";
	private static final String DATA_VALUE_KEY = "dataValue";
	private static final String LISTENED_SLOTS_EVENTS_KEY = "listenedSlotsEvents";
	private static final String CUSTOM_MODEL_DATA_KEY = "customModelData";
	private static final String UNBREAKABLE_KEY = "unbreakable";
	private static final String DURABILITY_KEY = "durability";
	private static final String TYPE_KEY = "type";
	private static final String HEAD_TEXTURE_URL_KEY = "headTextureUrl";
	private static final String MATERIAL_NAME_KEY = "materialName";

	private ItemSerializerUtils() {
	}

	/**
	 * Builds an Item from one JSON object, with each absent optional key becoming an empty list or
	 * null. It throws IllegalArgumentException for mixed translated and plain text or a key the
	 * version forbids. It throws JsonParseException for a missing or non-string technicalName, a
	 * missing type, or neither headTextureUrl nor materialName.
	 */
	public static Item deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		// Read once and reused for the dataValue, customModelData and trim checks; the dataValue
		// comment below treats 12 as Spigot 1.12.
		int version = VersionResolver.getNms().getVersion();
		// With allowNull true an empty string becomes null, so "name": "" counts as absent in the
		// exclusivity check below.
		String nameTranslationCode = ItemSerializerUtils.getString(jsonObject, NAME_TRANSLATION_CODE_KEY, true);
		String loreTranslationCode = ItemSerializerUtils.getString(jsonObject, LORE_TRANSLATION_CODE_KEY, true);
		String name = ItemSerializerUtils.getString(jsonObject, NAME_KEY, true);
		String lore = ItemSerializerUtils.getString(jsonObject, LORE_KEY, true);

		// Translated and plain text are exclusive: name "Sword" together with nameTranslationCode
		// throws, while name alone or the two codes alone pass, and all four absent also passes.
		if ((name != null || lore != null) && (nameTranslationCode != null || loreTranslationCode != null)) {
			throw new IllegalArgumentException(String.format("Invalid item : an item is either translated (%s and/or %s) or untranslated (%s and/or %s).",
					NAME_TRANSLATION_CODE_KEY, LORE_TRANSLATION_CODE_KEY, NAME_KEY, LORE_KEY));
		}

		// Each list starts empty so that a missing key still gives the Item a non-null list;
		// elements go through the context, so the adapter registered for ItemEnchantment applies.
		List<ItemEnchantment> enchantments = new ArrayList<>();
		JsonElement jsonEnchantments = jsonObject.get(ENCHANTMENTS_KEY);
		if (jsonEnchantments != null)
			jsonEnchantments.getAsJsonArray().forEach(jsonTmp -> enchantments.add(context.deserialize(jsonTmp.getAsJsonObject(), ItemEnchantment.class)));

		// Flags are read as exact enum constant names; ItemFlag.valueOf throws
		// IllegalArgumentException for an unknown or differently cased name.
		List<ItemFlag> flags = new ArrayList<>();
		JsonElement jsonFlags = jsonObject.get(FLAGS_KEY);
		if (jsonFlags != null)
			jsonFlags.getAsJsonArray().forEach(jsonTmp -> flags.add(ItemFlag.valueOf(jsonTmp.getAsString())));

		List<ItemAttribute> attributes = new ArrayList<>();
		JsonElement jsonAttributes = jsonObject.get(ATTRIBUTES_KEY);
		if (jsonAttributes != null)
			jsonAttributes.getAsJsonArray().forEach(jsonTmp -> attributes.add(context.deserialize(jsonTmp.getAsJsonObject(), ItemAttribute.class)));

		// The tags object is kept as a raw JsonObject without reading its contents, and it stays
		// null when the key is absent.
		JsonElement jsonPersistentDataTags = jsonObject.get(PERSISTENT_DATA_TAGS_KEY);
		JsonObject persistentDataTags = null;
		if (jsonPersistentDataTags != null)
			persistentDataTags = jsonPersistentDataTags.getAsJsonObject();

		// technicalName is checked before the version-dependent keys because their error messages
		// include it. The check rejects numbers and booleans that getString would otherwise turn
		// into text. An empty string passes here but then makes getString throw
		// NullPointerException.
		if (!jsonObject.has(TECHNICAL_NAME_KEY) || !jsonObject.get(TECHNICAL_NAME_KEY).isJsonPrimitive()
				|| !jsonObject.get(TECHNICAL_NAME_KEY).getAsJsonPrimitive().isString()) {
			throw new JsonParseException(String.format("There should be a key called '%s' and it should be a string. Please refer to the README file for more information.",
					TECHNICAL_NAME_KEY));
        }
        String technicalName = ItemSerializerUtils.getString(jsonObject, TECHNICAL_NAME_KEY, false);
		/*
		The dataValue only exists up to Spigot v1.12 (defaulting to 0); from v1.13 on it is rejected.
		 */
		Integer dataValue;
		JsonElement jsonDataValue = jsonObject.get(DATA_VALUE_KEY);
		// Example: on version 12 a missing dataValue becomes 0 and "dataValue": 3 stays 3, while
		// on version 16 a missing key gives null and any value throws.
		if (version <= 12) {
			if (jsonDataValue != null) {
				dataValue = jsonDataValue.getAsInt();
			} else {
				dataValue = 0;
			}
		} else {
			if (jsonDataValue != null) {
				throw new IllegalArgumentException(
						String.format("Property %s is not allowed for Spigot version > 1.13 (technicalName: %s)", DATA_VALUE_KEY, technicalName));
			} else {
				dataValue = null;
			}
		}

		JsonElement jsonListenedEvents = jsonObject.get(LISTENED_SLOTS_EVENTS_KEY);
		List<ItemSlotsEvents> listenedSlotsEvents = new ArrayList<>();
		if (jsonListenedEvents != null) {
			for (JsonElement jsonListenedEventsSlotsElement : jsonListenedEvents.getAsJsonArray()) {
				ItemSlotsEvents itemSlotsEvents = context.deserialize(jsonListenedEventsSlotsElement, ItemSlotsEvents.class);
				listenedSlotsEvents.add(itemSlotsEvents);
			}
		}

		// Stays null when absent; a present value is checked against the version before it is read
		// as an int.
		JsonElement jsonCustomModelData = jsonObject.get(CUSTOM_MODEL_DATA_KEY);
		Integer customModelData = null;
		if (jsonCustomModelData != null) {
			if (version < 12) {
				throw new IllegalArgumentException(
						String.format("Property %s is not allowed for Spigot version < 1.13 (technicalName: %s)", CUSTOM_MODEL_DATA_KEY, technicalName));
			}
			customModelData = jsonCustomModelData.getAsInt();
		}

		JsonElement jsonUnbreakableData = jsonObject.get(UNBREAKABLE_KEY);
		// Boxed so it has three states: null when the key is absent, which lets serialize leave
		// the key out, otherwise true or false.
		Boolean unbreakable = null;
		if (jsonUnbreakableData != null) {
			unbreakable = jsonUnbreakableData.getAsBoolean();
		}

		JsonElement jsonDurabilityData = jsonObject.get(DURABILITY_KEY);
		// Resolved through the context as the interface type, so the concrete class comes from the
		// adapter registered for IItemDurability.
		IItemDurability durability = null;
		if (jsonDurabilityData != null) {
			durability = context.deserialize(jsonDurabilityData, IItemDurability.class);
		}

		// Deserialize the trim property
		JsonObject jsonTrimData = jsonObject.getAsJsonObject("trim");
		// The getAsJsonObject call above gives null for a missing trim key and throws
		// ClassCastException for a non-object value. A present trim needs version 20 or more plus
		// both material and pattern: version 19 throws, and version 20 with both keys builds an
		// ItemTrim.
		ItemTrim itemTrim = null;
		if (jsonTrimData != null) {
			if (version < 20) {
				throw new IllegalArgumentException(
						String.format("Property trim is not allowed for Spigot version < 1.20 (technicalName: %s)", technicalName));
			}
			if (!jsonTrimData.has("material") || !jsonTrimData.has("pattern")) {
				throw new JsonParseException("Property trim should have a material and a pattern. Please refer to the README file for more information.");
			}
			itemTrim = new ItemTrim(jsonTrimData.get("material").getAsString(), jsonTrimData.get("pattern").getAsString());
		}

		// The following are technically non-nullable variables.
		if (!jsonObject.has(TYPE_KEY)) {
			// type and the head or material choice are checked only after every optional key, so
			// an earlier invalid key is reported first.
			throw new JsonParseException(String.format("There should be a key called '%s' and it should be on of the following: %s. " +
							"Please refer to the README file for more information.",
					TYPE_KEY, Arrays.toString(ItemType.values())));
		}
		// Only one of the two keys has to be present; both together pass, and nothing here ties
		// either key to the type value.
		if (!jsonObject.has(HEAD_TEXTURE_URL_KEY) && !jsonObject.has(MATERIAL_NAME_KEY)) {
			throw new JsonParseException(String.format("Both keys '%s' and '%s' are not defined. " +
					"You should use '%s' with MATERIAL items, and '%s' for HEAD items. " +
					"Please refer to the README file for more information.", MATERIAL_NAME_KEY, HEAD_TEXTURE_URL_KEY, MATERIAL_NAME_KEY, HEAD_TEXTURE_URL_KEY));
		}

		// type is read through getString with the set of ItemType names, so an unknown value
		// throws IllegalArgumentException before valueOf runs and an empty one throws
		// NullPointerException.
		return new Item(technicalName, nameTranslationCode, loreTranslationCode, name, lore,
				ItemType.valueOf(ItemSerializerUtils.getString(jsonObject, TYPE_KEY, false,
						Arrays.stream(ItemType.values()).map(Enum::name).collect(Collectors.toSet()))),
				ItemSerializerUtils.getString(jsonObject, HEAD_TEXTURE_URL_KEY, true),
				ItemSerializerUtils.getString(jsonObject, MATERIAL_NAME_KEY, true),
				dataValue, customModelData, unbreakable, durability, enchantments, flags, attributes, listenedSlotsEvents, persistentDataTags, itemTrim);
	}

	/**
	 * Writes an Item as a JSON object after rejecting the same translated and plain text mix as
	 * deserialize. No version checks run here, so dataValue and customModelData are written
	 * whenever they are set.
	 */
	public static JsonElement serialize(Item item, Type type, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();

		String nameTranslationCode = item.getNameTranslationCode();
		String loreTranslationCode = item.getLoreTranslationCode();
		String name = item.getName();
		String lore = item.getLore();

		if ((name != null || lore != null) && (nameTranslationCode != null || loreTranslationCode != null)) {
			throw new IllegalArgumentException(String.format("Invalid item : an item is either translated (%s and/or %s) or untranslated (%s and/or %s).",
					NAME_TRANSLATION_CODE_KEY, LORE_TRANSLATION_CODE_KEY, NAME_KEY, LORE_KEY));
		}

		// technicalName and type are written on every call, matching the two keys deserialize
		// requires.
		jsonObject.addProperty(TECHNICAL_NAME_KEY, item.getTechnicalName());

		if (nameTranslationCode != null) {
			jsonObject.addProperty(NAME_TRANSLATION_CODE_KEY, nameTranslationCode);
		}
		if (loreTranslationCode != null) {
			jsonObject.addProperty(LORE_TRANSLATION_CODE_KEY, loreTranslationCode);
		}
		if (name != null) {
			jsonObject.addProperty(NAME_KEY, name);
		}
		if (lore != null) {
			jsonObject.addProperty(LORE_KEY, lore);
		}
		jsonObject.addProperty(TYPE_KEY, item.getType().name());

		if (item.getHeadTextureUrl() != null)
			jsonObject.addProperty(HEAD_TEXTURE_URL_KEY, item.getHeadTextureUrl());

		if (item.getMaterialName() != null)
			jsonObject.addProperty(MATERIAL_NAME_KEY, item.getMaterialName());

		if (item.getDataValue() != null)
			jsonObject.addProperty(DATA_VALUE_KEY, item.getDataValue());

		if (item.getCustomModelData() != null)
			jsonObject.addProperty(CUSTOM_MODEL_DATA_KEY, item.getCustomModelData());

		if (item.isUnbreakable() != null)
			jsonObject.addProperty(UNBREAKABLE_KEY, item.isUnbreakable());

		// Nested values go through the context with their declared types, mirroring deserialize so
		// the same registered adapters handle both directions.
		if (item.getDurability() != null) {
			JsonElement jsonDurabilityData = context.serialize(item.getDurability(), IItemDurability.class);
			jsonObject.add(DURABILITY_KEY, jsonDurabilityData);
		}

		// An empty list is left out entirely, and deserialize turns a missing key back into an
		// empty list.
		if (!item.getEnchantments().isEmpty()) {
			JsonArray jsonArray = new JsonArray();
			item.getEnchantments().forEach(itemEnchant -> jsonArray.add(context.serialize(itemEnchant, ItemEnchantment.class)));
			jsonObject.add(ENCHANTMENTS_KEY, jsonArray);
		}

		if (!item.getFlags().isEmpty()) {
			JsonArray jsonArray = new JsonArray();
			// Written as enum names, the form ItemFlag.valueOf reads back.
			item.getFlags().forEach(itemFlag -> jsonArray.add(itemFlag.name()));
			jsonObject.add(FLAGS_KEY, jsonArray);
		}

		if (!item.getAttributes().isEmpty()) {
			JsonArray jsonArray = new JsonArray();
			item.getAttributes().forEach(itemAttributes -> jsonArray.add(context.serialize(itemAttributes, ItemAttribute.class)));
			jsonObject.add(ATTRIBUTES_KEY, jsonArray);
		}

		if (!item.getListenedSlotsEvents().isEmpty()) {
			JsonArray jsonArray = new JsonArray();
			item.getListenedSlotsEvents().forEach(listenedSlotsEvent -> jsonArray.add(context.serialize(listenedSlotsEvent, ItemSlotsEvents.class)));
			jsonObject.add(LISTENED_SLOTS_EVENTS_KEY, jsonArray);
		}

		if (item.getPersistentDataTags() != null) {
			jsonObject.add(PERSISTENT_DATA_TAGS_KEY, item.getPersistentDataTags());
		}

		// Add the trim property (if present)
		if (item.getItemTrim() != null) {
			// ItemTrim produces its own JSON rather than going through the context.
			jsonObject.add("trim", item.getItemTrim().serialize());
		}

		return jsonObject;
	}

	/**
	 * Overload that places no restriction on allowed values.
	 */
	public static String getString(JsonObject jsonObject, String propertyName, boolean allowNull) {
		return getString(jsonObject, propertyName, allowNull, null);
	}

	/**
	 * Reads a property as text: a missing key or an empty string yields null, and any other
	 * element is converted by getAsString, so a number becomes its text. A null result with
	 * allowNull false throws NullPointerException, and a value outside possibleValues throws
	 * IllegalArgumentException that lists the allowed values.
	 */
	public static String getString(JsonObject jsonObject, String propertyName, boolean allowNull, Set<String> possibleValues) {
		JsonElement jsonElement = jsonObject.get(propertyName);
		String str = jsonElement == null ? null : jsonElement.getAsString();
		if (str != null && str.isEmpty()) str = null;
		if (str == null && !allowNull) {
			throw new NullPointerException("Property " + propertyName + " should never be null/undefined/empty");
		}
		// Runs after the null check, so it only sees null when allowNull is true, and a null is
		// then rejected unless the set contains it.
		if (possibleValues != null && !possibleValues.contains(str)) {
			throw new IllegalArgumentException("Property " + propertyName + " can't contain the value \"" + str + "\". "
					+ "Only the following values are allowed: " + String.join(", ", possibleValues));
		}
		return str;
	}
}
