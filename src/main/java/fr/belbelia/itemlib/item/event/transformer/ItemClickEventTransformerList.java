/*
 * Turns several Bukkit player events into ItemClickEvent instances tagged LEFT or RIGHT. Every
 * transformer follows the same path: filter the source event, log its own tag at finest level when
 * transformer debug mode is on, ask the item event manager for the items found on the player for
 * ItemClickEvent, return null when that set is empty and empty item events are disabled, and
 * otherwise build the event with the source event's class and instance. getTransformers exposes
 * them as one set.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemClickEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Each transformer is a public static constant, built once when the class loads and shared by
 * every list instance.
 */
public class ItemClickEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

    /**
     * Melee hits become LEFT clicks: the event is handled only when the damager itself is a
     * player, so damage dealt through an entity such as a fired arrow, whose damager is the
     * projectile, yields null.
     */
    public static final ItemEventTransformer<EntityDamageByEntityEvent, ItemClickEvent> ENTITY_DAMAGE_BY_ENTITY_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER =
            new ItemEventTransformer<>(EntityDamageByEntityEvent.class,
                    ItemClickEvent.class, (entityDamageByEntityEvent, itemLib) -> {
                // Filter event
                if (!(entityDamageByEntityEvent.getDamager() instanceof Player))
                    return null;

                // The debug check sits after the filter, so only events that pass it are logged.
                if (itemLib.isTransformersDebugMode())
                    itemLib.getLogger().finest("ENTITY_DAMAGE_BY_ENTITY_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER");

                // Get player
                Player attackingPlayer = (Player) entityDamageByEntityEvent.getDamager();

                // Get found items data
                Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemClickEvent.class, attackingPlayer);

                // Ensure that empty item events are sent as asked
                if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
                    return null;

                // Return item event
                return new ItemClickEvent(foundItemsData, attackingPlayer, EntityDamageByEntityEvent.class, entityDamageByEntityEvent, ItemClickEvent.Click.LEFT);
            });

    /**
     * Left clicks on air or on a block become LEFT click events; every other interact action
     * yields null.
     */
    public static final ItemEventTransformer<PlayerInteractEvent, ItemClickEvent> PLAYER_INTERACT_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER =
            new ItemEventTransformer<>(PlayerInteractEvent.class,
                    ItemClickEvent.class, (playerInteractEvent, itemLib) -> {
                // Get action
                Action action = playerInteractEvent.getAction();

                // Perform action
                switch (action) {
                    // Both left-click actions fall through to the same branch.
                    case LEFT_CLICK_AIR:
                    case LEFT_CLICK_BLOCK:
                        // Get player
                        Player player = playerInteractEvent.getPlayer();

                        // The player is read only inside the left-click branch, so other actions
                        // do no item lookup at all.
                        if (itemLib.isTransformersDebugMode())
                            itemLib.getLogger().finest("PLAYER_INTERACT_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER");

                        // Get found items data
                        Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemClickEvent.class, player);

                        // Ensure that empty item events are sent as asked
                        if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
                            return null;

                        // Return item event
                        return new ItemClickEvent(foundItemsData, player, PlayerInteractEvent.class, playerInteractEvent, ItemClickEvent.Click.LEFT);
                }

                // Reached for the right-click actions and PHYSICAL, which this transformer
                // ignores.
                return null;
            });

    /**
     * Mirror of the left-click interact transformer for RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK,
     * producing RIGHT click events; the debug line comes before the player is read, which does not
     * change the result.
     */
    public static final ItemEventTransformer<PlayerInteractEvent, ItemClickEvent> PLAYER_INTERACT_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER =
            new ItemEventTransformer<>(PlayerInteractEvent.class,
                    ItemClickEvent.class, (playerInteractEvent, itemLib) -> {
                // Get action
                Action action = playerInteractEvent.getAction();

                // Perform action
                switch (action) {
                    case RIGHT_CLICK_AIR:
                    case RIGHT_CLICK_BLOCK:
                        if (itemLib.isTransformersDebugMode())
                            itemLib.getLogger().finest("PLAYER_INTERACT_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER");

                        // Get player
                        Player player = playerInteractEvent.getPlayer();

                        // Get found items data
                        Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemClickEvent.class, player);

                        // Ensure that empty item events are sent as asked
                        if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
                            return null;

                        // Return item event
                        return new ItemClickEvent(foundItemsData, player, PlayerInteractEvent.class, playerInteractEvent, ItemClickEvent.Click.RIGHT);
                }

                // Left-click and PHYSICAL actions end here with null.
                return null;
            });

    /**
     * Every block placement counts as a RIGHT click with no further filtering, since placing a
     * block is a right-click action for the player.
     */
    public static final ItemEventTransformer<BlockPlaceEvent, ItemClickEvent> PLAYER_PLACE_BLOCK_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER =
            new ItemEventTransformer<>(BlockPlaceEvent.class,
                    ItemClickEvent.class, (blockPlaceEvent, itemLib) -> {
                // Example: with empty item events disabled, placing a block while no tracked item
                // is found gives an empty set and null; with them enabled, the same placement
                // yields a RIGHT event with an empty item set.
                if (itemLib.isTransformersDebugMode())
                    itemLib.getLogger().finest("PLAYER_PLACE_BLOCK_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER");

                // Get player
                Player player = blockPlaceEvent.getPlayer();

                // Get found items data
                Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemClickEvent.class, player);

                // Ensure that empty item events are sent as asked
                if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
                    return null;

                // Return item event
                return new ItemClickEvent(foundItemsData, player, BlockPlaceEvent.class, blockPlaceEvent, ItemClickEvent.Click.RIGHT);
            });

    /**
     * Every block break counts as a LEFT click and carries the BlockBreakEvent as its source
     * event.
     */
    public static final ItemEventTransformer<BlockBreakEvent, ItemClickEvent> PLAYER_BREAK_BLOCK_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER =
            new ItemEventTransformer<>(BlockBreakEvent.class,
                    ItemClickEvent.class, (blockBreakEvent, itemLib) -> {

                // As for placement, nothing filters before this line, so every break is logged in
                // debug mode.
                if (itemLib.isTransformersDebugMode())
                    itemLib.getLogger().finest("PLAYER_BREAK_BLOCK_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER");

                // Get player
                Player player = blockBreakEvent.getPlayer();

                // Get found items data
                Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemClickEvent.class, player);

                // Ensure that empty item events are sent as asked
                if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
                    return null;

                // Return item event
                return new ItemClickEvent(foundItemsData, player, BlockBreakEvent.class, blockBreakEvent, ItemClickEvent.Click.LEFT);
            });

    /**
     * Arm swing animations become click events only for players in adventure or spectator mode,
     * and the event built carries Click.LEFT.
     */
    public static final ItemEventTransformer<PlayerAnimationEvent, ItemClickEvent> PLAYER_ANIMATION_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER =
            new ItemEventTransformer<>(PlayerAnimationEvent.class,
                    ItemClickEvent.class, (playerAnimationEvent, itemLib) -> {
                // Get player and gamemode
                Player player = playerAnimationEvent.getPlayer();
                // The game mode is read each time the transformer runs, so a mode change applies
                // from the next swing.
                GameMode gameMode = player.getGameMode();

                // Only adventure and spectator players are handled here
                switch (gameMode) {
                    // Adventure and spectator share one branch by fall-through.
                    case ADVENTURE:
                    case SPECTATOR:
                        if (itemLib.isTransformersDebugMode())
                            itemLib.getLogger().finest("PLAYER_ANIMATION_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER");

                        // Get found items data
                        Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemClickEvent.class, player);

                        // Ensure that empty item events are sent as asked
                        if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
                            return null;

                        // Return item event
                        return new ItemClickEvent(foundItemsData, player, PlayerAnimationEvent.class, playerAnimationEvent, ItemClickEvent.Click.LEFT);
                }

                // Survival and creative players end here with null, so their swings produce no
                // event from this transformer.
                return null;
            });

    /**
     * Same body as the adventure and spectator transformer but with no game mode check, so any
     * player's arm swing becomes a LEFT click event; it logs the same debug tag as that
     * transformer.
     */
    public static final ItemEventTransformer<PlayerAnimationEvent, ItemClickEvent> PLAYER_ANIMATION_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER_FOR_CLIENT_SIDE_ENTITIES =
            new ItemEventTransformer<>(PlayerAnimationEvent.class,
                    ItemClickEvent.class, (playerAnimationEvent, itemLib) -> {

                // Get player
                Player player = playerAnimationEvent.getPlayer();

                if (itemLib.isTransformersDebugMode())
                    itemLib.getLogger().finest("PLAYER_ANIMATION_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER");

                // Get found items data
                Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemClickEvent.class, player);

                // Ensure that empty item events are sent as asked
                if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
                    return null;

                // Return item event
                return new ItemClickEvent(foundItemsData, player, PlayerAnimationEvent.class, playerAnimationEvent, ItemClickEvent.Click.LEFT);
            });

    /**
     * Builds a new HashSet on each call from the transformer constants listed below, so a caller
     * may change the returned set without affecting the constants.
     */
    @Override
    public Set<ItemEventTransformer> getTransformers() {
        // A HashSet has no defined order, so callers get the transformers in no particular
        // sequence, not in the order listed.
        return new HashSet<>(Arrays.asList(
                ENTITY_DAMAGE_BY_ENTITY_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER,
                PLAYER_INTERACT_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER,
                PLAYER_INTERACT_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER,
                PLAYER_PLACE_BLOCK_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER,
                PLAYER_BREAK_BLOCK_EVENT_ITEM_LEFT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER,
                PLAYER_ANIMATION_EVENT_ITEM_RIGHT_CLICK_EVENT_ITEM_EVENT_TRANSFORMER
        ));
    }
}
