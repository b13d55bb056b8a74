/*
 * Turns a Bukkit player item break into an ItemBreakEvent. Its single transformer gathers the
 * items the item event manager finds on the player, adds the broken stack under the BROKEN slot
 * when it matches a known item, and returns null instead of an event when the set is empty and
 * empty item events are disabled.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemBreakEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.inventory.ItemStack;

public class ItemBreakTransformerList implements IEventTransformerList<ItemEventTransformer> {

    public static final ItemEventTransformer<PlayerItemBreakEvent, ItemBreakEvent> PLAYER_ITEM_BREAK_EVENT_ITEM_BREAK_EVENT_ITEM_EVENT_TRANSFORMER =
            new ItemEventTransformer<>(PlayerItemBreakEvent.class,
                    ItemBreakEvent.class, (playerItemBreakEvent, itemLib) -> {
                // Get player
                Player player = playerItemBreakEvent.getPlayer();

                if (itemLib.isTransformersDebugMode())
                    itemLib.getLogger().finest("PLAYER_ITEM_BREAK_EVENT_ITEM_BREAK_EVENT_ITEM_EVENT_TRANSFORMER");

                // Get found items data
                Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemBreakEvent.class, player);

                // Add the broken item if it is a known item
                ItemStack brokenItemStack = playerItemBreakEvent.getBrokenItem();

                // getItem gives null for a stack that is not a known item, and then nothing is
                // added to the set.
                Item mainHandItem = itemLib.getItemManager().getItem(brokenItemStack);
                // Example: with empty item events disabled, no tracked items and an unknown broken
                // stack, the set stays empty and null is returned; a known broken stack makes the
                // set size one and the event is built.
                if (mainHandItem != null)
                    foundItemsData.add(new FoundItemData(mainHandItem, brokenItemStack, ItemSlot.BROKEN));

                // Ensure that empty item events are sent as asked
                if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
                    return null;

                // Return item event
                return new ItemBreakEvent(foundItemsData, player, playerItemBreakEvent);
            });

    @Override
    public Set<ItemEventTransformer> getTransformers() {
        // A new set holding this file's one transformer is built on each call.
        return new HashSet<>(Collections.singletonList(PLAYER_ITEM_BREAK_EVENT_ITEM_BREAK_EVENT_ITEM_EVENT_TRANSFORMER));
    }
}
