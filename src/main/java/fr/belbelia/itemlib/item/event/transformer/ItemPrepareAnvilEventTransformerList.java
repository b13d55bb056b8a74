/*
 * Converts a Bukkit PrepareAnvilEvent into an ItemPrepareAnvilEvent. The lambda takes the first
 * player among the anvil's viewers and starts from the item data the item event manager computes
 * for that player. It then adds an entry for each of the result, left and right stacks that the
 * item manager recognizes as a custom item, and tags each entry with its anvil slot. The
 * empty-event check runs only after these additions, and it returns null when nothing was found
 * and empty events are disabled.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemPrepareAnvilEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;

public class ItemPrepareAnvilEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

    /**
     * Inventory indexes read with AnvilInventory.getItem: index 0 is the left input and index 1 is
     * the right input.
     */
    public static final int LEFT_ITEM_INDEX = 0;

    public static final int RIGHT_ITEM_INDEX = 1;

    public static final int RESULT_ITEM_INDEX = 2;

    /**
     * {@link PrepareAnvilEvent} -> {@link ItemPrepareAnvilEvent}
     */
    public static final ItemEventTransformer<PrepareAnvilEvent, ItemPrepareAnvilEvent> PREPARE_ANVIL_EVENT_ITEM_PREPARE_ANVIL_EVENT_ITEM_EVENT_TRANSFORMER =
            new ItemEventTransformer<>(PrepareAnvilEvent.class, ItemPrepareAnvilEvent.class, (prepareAnvilEvent, itemLib) -> {

                final List<HumanEntity> humanEntities = prepareAnvilEvent.getViewers();
                // The event names no single player, so the first viewer that is a Player is used.
                // When two players view the anvil, only the first in getViewers order counts.
                final Optional<Player> playerOptional = humanEntities.stream().filter(humanEntity -> humanEntity instanceof Player).findFirst()
                        .map(humanEntity -> (Player) humanEntity);
                // With no player among the viewers, the lambda returns null before logging or any
                // item lookup.
                if (!playerOptional.isPresent())
                    return null;

                final Player player = playerOptional.get();

                if (itemLib.isTransformersDebugMode())
                    itemLib.getLogger().finest("PREPARE_ANVIL_EVENT_ITEM_PREPARE_ANVIL_EVENT_ITEM_EVENT_TRANSFORMER");

                final AnvilInventory anvilInventory = prepareAnvilEvent.getInventory();

                final Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemPrepareAnvilEvent.class, player);

                //Add result item
                final Item resultItem = itemLib.getItemManager().getItem(prepareAnvilEvent.getResult());
                // A null Item means the stack is not a known custom item, so no entry is added for
                // that slot.
                if (resultItem != null)
                    foundItemsData.add(new FoundItemData(resultItem, prepareAnvilEvent.getResult(), ItemSlot.ANVIL_RESULT));

                //Add first item
                final Item leftItem = itemLib.getItemManager().getItem(anvilInventory.getItem(LEFT_ITEM_INDEX));
                if (leftItem != null)
                    foundItemsData.add(new FoundItemData(leftItem, anvilInventory.getItem(LEFT_ITEM_INDEX), ItemSlot.ANVIL_LEFT));

                //Add second item
                final Item rightItem = itemLib.getItemManager().getItem(anvilInventory.getItem(RIGHT_ITEM_INDEX));
                if (rightItem != null)
                    foundItemsData.add(new FoundItemData(rightItem, anvilInventory.getItem(RIGHT_ITEM_INDEX), ItemSlot.ANVIL_RIGHT));

                //if no listener and emptyEvent is disabled => do nothing
                if (!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() && foundItemsData.isEmpty())
                    return null;

                return new ItemPrepareAnvilEvent(foundItemsData, player, prepareAnvilEvent);
            });

    @Override
    public Set<ItemEventTransformer> getTransformers() {
        return new HashSet<>(Collections.singletonList(
                PREPARE_ANVIL_EVENT_ITEM_PREPARE_ANVIL_EVENT_ITEM_EVENT_TRANSFORMER
        ));
    }

}
