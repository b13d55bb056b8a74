/*
 * Turns each Bukkit sprint toggle into an item sprint event. The lambda reads the player and the
 * new sprint state, asks the item event manager which of that player's items take part in
 * ItemToggleSprintEvent, and wraps them with the source event. getTransformers hands this single
 * transformer to the event wrapper library.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemToggleSprintEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSprintEvent;

public class ItemToggleSprintEventTransformerList implements IEventTransformerList<ItemEventTransformer> {
    public static final ItemEventTransformer<PlayerToggleSprintEvent, ItemToggleSprintEvent> PLAYER_TOGGLE_SPRINT_EVENT_ITEM_TOGGLE_SPRINT_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(
        PlayerToggleSprintEvent.class,
        ItemToggleSprintEvent.class,
        (playerToggleSprintEvent, itemLib) -> {
            Player player = playerToggleSprintEvent.getPlayer();
            if(itemLib.isTransformersDebugMode()) {
                itemLib.getLogger().finest("PLAYER_TOGGLE_SPRINT_EVENT_ITEM_TOGGLE_SPRINT_EVENT_ITEM_EVENT_TRANSFORMER");
            }
            boolean isSprinting = playerToggleSprintEvent.isSprinting();
            Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager()
                .computeFoundItemData(ItemToggleSprintEvent.class, player);
            // When empty item events are turned off and no item was found, the lambda returns null
            // instead of building an event.
            if(!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() &&
                foundItemsData.size() <= 0)
                return null;
            return new ItemToggleSprintEvent(foundItemsData, player, playerToggleSprintEvent, isSprinting);
        }
    );

    @Override
    public Set<ItemEventTransformer> getTransformers() {
        // A new mutable set is built on each call, so a caller can change its copy without
        // touching the shared constant.
        return new HashSet<>(Collections.singletonList(PLAYER_TOGGLE_SPRINT_EVENT_ITEM_TOGGLE_SPRINT_EVENT_ITEM_EVENT_TRANSFORMER));
    }
}
