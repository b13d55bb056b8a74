/*
 * Converts one ItemSlotsEvents entry between JSON and objects. Events are stored as fully
 * qualified class names, and slots as labels that the ItemSlotManager given to the constructor
 * turns back into ItemSlot objects. condition and guard are optional nested objects delegated to
 * the Gson context, while events and slots are required arrays. On reading, each named event class
 * also brings in the dependencies that ItemEventDependencies returns for it.
 */
package fr.belbelia.itemlib.item.json.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.item.event.ItemEventDependencies;
import fr.belbelia.itemlib.item.event.ItemSlotManager;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.json.data.attr.ItemSlotsEvents;
import fr.belbelia.itemlib.item.json.data.attr.guard.strategy.ISerializableEventGuardStrategy;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Serializer of {@link ItemSlotsEvents}
 */
public class ItemSlotsEventsSerializer implements ISerializer<ItemSlotsEvents> {

	private static final String EVENTS_KEY = "events";
	private static final String SLOTS_KEY = "slots";
	private static final String CONDITION_KEY = "condition";
	private static final String GUARD_KEY = "guard";

	/**
	 * Turns slot labels into ItemSlot objects during deserialize; serialize writes
	 * ItemSlot.getLabel, so a label has to parse back to its slot for the entry to read back.
	 */
	private final ItemSlotManager itemSlotManager;

	/**
	 * Constructor
	 * @param itemSlotManager the {@link ItemSlotManager}
	 */
	public ItemSlotsEventsSerializer(ItemSlotManager itemSlotManager) {
		this.itemSlotManager = itemSlotManager;
	}

	/**
	 * Parses condition and guard first, then events, then slots, so a bad events key is reported
	 * before any slot problem.
	 */
	@Override
	public ItemSlotsEvents deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

		JsonObject itemSlotsEventsJsonObject = jsonElement.getAsJsonObject();
		// A set, so an event named twice, or also reached as another event's dependency, is kept
		// once; the list built from it at the end does not keep the JSON order.
		Set<Class<? extends AItemEvent>> eventClasses = new HashSet<>();
		List<ItemSlot> slots = new ArrayList<>();
		IItemEventFilter condition = null;
		ISerializableEventGuardStrategy eventGuardStrategyData = null;

		if (itemSlotsEventsJsonObject.has(CONDITION_KEY)) {
			JsonElement conditionElement = itemSlotsEventsJsonObject.get(CONDITION_KEY);
			// Only a JSON object is accepted; the concrete filter type is left to the adapter
			// registered for IItemEventFilter.
			if (!conditionElement.isJsonObject()) {
				throw new JsonParseException(String.format("The key '%s' should be a JsonObject. Please refer to the README file for more information.",
						CONDITION_KEY));
			}
			condition = jsonDeserializationContext.deserialize(conditionElement, IItemEventFilter.class);
		}

		if (itemSlotsEventsJsonObject.has(GUARD_KEY)) {
			JsonElement guardElement = itemSlotsEventsJsonObject.get(GUARD_KEY);
			if (!guardElement.isJsonObject()) {
				throw new JsonParseException(String.format("The key '%s' should be a JsonObject. Please refer to the README file for more information.",
						GUARD_KEY));
			}
			eventGuardStrategyData = jsonDeserializationContext.deserialize(guardElement, ISerializableEventGuardStrategy.class);
		}

		// A present events key that is not an array gets the same error as a missing one; an empty
		// array passes and yields no events.
		if (itemSlotsEventsJsonObject.has(EVENTS_KEY) && itemSlotsEventsJsonObject.get(EVENTS_KEY).isJsonArray()) {

		    itemSlotsEventsJsonObject.get(EVENTS_KEY).getAsJsonArray().forEach(jsonEventClassElement -> {
				try {
					// The name must be a fully qualified class that can be loaded and that extends
					// AItemEvent. Otherwise the error is rethrown as IllegalStateException rather
					// than JsonParseException, with the original exception as its cause.
					Class<? extends AItemEvent> itemLibEventClass = Class.forName(jsonEventClassElement.getAsString()).asSubclass(AItemEvent.class);
					eventClasses.add(itemLibEventClass);
					eventClasses.addAll(ItemEventDependencies.getDependencies(itemLibEventClass)); // Add all dependencies, if any
				} catch (ClassNotFoundException | ClassCastException e) {
					throw new IllegalStateException("There is no event with the name " + jsonEventClassElement.getAsString() + ".", e);
				}
			});
		} else {
			throw new JsonParseException(String.format("There should be a key (under listenedSlotsEvents) called '%s' and it should be an array of ItemSlotsEvents. " +
							"Please refer to the README file for more information.",
					EVENTS_KEY));
		}

        if (itemSlotsEventsJsonObject.has(SLOTS_KEY)) {
			// Each element is read as a label string, and a label for which parseItemSlot returns
			// null fails the whole entry; slot order and duplicates are kept as written.
			JsonArray slotsArray = itemSlotsEventsJsonObject.get(SLOTS_KEY).getAsJsonArray();
			for (JsonElement jsonSlotElement : slotsArray) {
				String itemSlotLabel = jsonSlotElement.getAsString();
				ItemSlot itemSlot = this.itemSlotManager.parseItemSlot(itemSlotLabel);
				if (itemSlot == null)
                    throw new JsonParseException(String.format("Unable to parse ItemSlot by label '%s'", itemSlotLabel));
				slots.add(itemSlot);
			}
        } else {
			throw new JsonParseException(String.format("There should be a key (under listenedSlotsEvents) called '%s' and it should be an array of ItemSlots. " +
							"Please refer to the README file for more information.",
					SLOTS_KEY));
		}

		return new ItemSlotsEvents(new ArrayList<>(eventClasses), slots, condition, eventGuardStrategyData);
	}

	/**
	 * Writes condition and guard only when present. events and slots are written even when empty,
	 * because deserialize requires both keys.
	 */
	@Override
	public JsonElement serialize(ItemSlotsEvents itemSlotsEvents, Type type, JsonSerializationContext jsonSerializationContext) {
		JsonObject jsonObject = new JsonObject();

		Optional<IItemEventFilter> condition = itemSlotsEvents.getCondition();
		if (condition.isPresent()) {
			IItemEventFilter filter = condition.get();
			JsonElement conditionElement = jsonSerializationContext.serialize(filter, IItemEventFilter.class);
			jsonObject.add(CONDITION_KEY, conditionElement);
		}

		Optional<ISerializableEventGuardStrategy> eventGuardStrategyData = itemSlotsEvents.getEventGuardStrategyData();
		if (eventGuardStrategyData.isPresent()) {
			ISerializableEventGuardStrategy eventGuardStrategy = eventGuardStrategyData.get();
			JsonElement eventGuardStrategyElement = jsonSerializationContext.serialize(eventGuardStrategy, ISerializableEventGuardStrategy.class);
			jsonObject.add(GUARD_KEY, eventGuardStrategyElement);
		}

		JsonArray eventsJsonArray = new JsonArray();
		itemSlotsEvents.getEventsClass().forEach(clazz -> eventsJsonArray.add(clazz.getName()));
		jsonObject.add(EVENTS_KEY, eventsJsonArray);

		JsonArray slotsJsonArray = new JsonArray();
		itemSlotsEvents.getSlots().forEach(itemSlot -> slotsJsonArray.add(itemSlot.getLabel()));
		jsonObject.add(SLOTS_KEY, slotsJsonArray);

		return jsonObject;
	}
}
