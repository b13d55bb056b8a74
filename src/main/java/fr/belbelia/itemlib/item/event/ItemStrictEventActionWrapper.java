package fr.belbelia.itemlib.item.event;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.filter.ItemSlotFilter;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.HashSet;
import java.util.Set;

/**
 * This class will create a special wrapped action that will make a verification beforehand : it will ensure that the items of the ItemEvent that is
 * tested match the slot filter that has been registered with the action.
 * For instance, if an action has been registered with the "HAND" slot filter and an item in the "OFFHAND" slot
 * has a corresponding guard set, the guards for items in the "HAND" slot will get executed, but the one in the "OFFHAND"
 * slot won't get executed.
 * @param <T> The event that has to be tested.
 */
public class ItemStrictEventActionWrapper<T extends AItemEvent> extends EventAction<T> {

    /**
     * The event's item set is narrowed in place while the wrapped action runs, so the action only
     * sees items whose slot passes the filter and whose item has an event for this class in that
     * slot.
     */
    ItemStrictEventActionWrapper(EventAction<T> wrappedAction, ItemSlotFilter slotFilter) {
        super(wrappedAction.getEventClass(),
              (ewl, handle, itemEvent) -> {
            Class<T> eventClass = wrappedAction.getEventClass();
            Set<FoundItemData> itemsToAddLater = new HashSet<>();
            // Removed items are kept aside so they can be put back once the wrapped action
            // returns.
            itemEvent.getItems().removeIf(foundItemData -> {
                Item item = foundItemData.getItem();
                ItemSlot slot = foundItemData.getSlot();
                if (slotFilter.test(slot) && item.hasEventForSlot(eventClass, slot)) {
                    return false;
                }
                itemsToAddLater.add(foundItemData);
                return true;
            });
            wrappedAction.accept(ewl, handle, itemEvent);
            // Restores the filtered-out items so later actions see the full set; this is skipped
            // if the wrapped action throws.
            itemEvent.getItems().addAll(itemsToAddLater);
        });
    }
}
