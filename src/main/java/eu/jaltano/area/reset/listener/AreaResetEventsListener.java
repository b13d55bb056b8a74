package eu.jaltano.area.reset.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.event.AreaDeactivatedEvent;
import eu.jaltano.area.event.PlayerEnteredAreaEvent;
import eu.jaltano.area.event.PlayerLeftAreaEvent;
import eu.jaltano.area.event.PlayersCountChangeEvent;
import eu.jaltano.area.reset.AreaResetConfirmationManager;
import eu.jaltano.area.reset.AreaResetItemService;
import eu.jaltano.area.reset.AreaResetVoteManager;
import eu.jaltano.area.reset.PlayerGamemodeResetStore;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Drives the manual area reset from player and area events: the reset item is given on entering an
 * area that has a checkpoint or respawning in one, taken back on leaving it or quitting and never
 * dropped on death, a right click with it asks for the reset, a change of the area's players cancels
 * the open vote, a deactivation drops it, and a player left in spectator mode by an interrupted reset
 * gets his game mode back on joining.
 */
public class AreaResetEventsListener implements Listener {

    /**
     * Registers itself on construction.
     */
    public AreaResetEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Gives the reset item, only in areas that have a checkpoint to reset to.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerEnteredArea(PlayerEnteredAreaEvent event) {
        if (event.getArea().getAreaCheckpointLocation() != null) {
            AreaResetItemService.getInstance().giveResetItem(event.getPlayer(), event.getArea());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLeftArea(PlayerLeftAreaEvent event) {
        // The pending confirmation is cancelled first, so it cannot complete once the player has
        // left the area.
        AreaResetConfirmationManager.getInstance().cancelPending(event.getPlayer().getUniqueId());
        AreaResetItemService.getInstance().removeResetItem(event.getPlayer());
    }

    /**
     * A right click with the reset item in the main hand; right clicks on air come cancelled, so
     * cancelled events are handled too.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The event fires once per hand; keeping the main hand only stops one click from being
        // handled twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // A null item means an empty hand.
        if (event.getItem() == null || ItemsFactory.getInstance().getSimilarItem(event.getItem()) != Item.AREA_RESET) {
            return;
        }
        // Cancelled so the click does not also act on the block or with the item.
        event.setCancelled(true);
        AreaResetConfirmationManager.getInstance().onItemClick(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Every dropped stack matching the reset item is removed, so no copy stays in the world.
        event.getDrops().removeIf(drop -> ItemsFactory.getInstance().getSimilarItem(drop) == Item.AREA_RESET);
    }

    /**
     * A player respawning in an area gets the item back as on entering it, since no enter event
     * follows.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        // The respawn location is used, not the player's, since the player is not yet there when
        // the event fires.
        AreaQueryService.getInstance().findActivatedAreaByLocation(event.getRespawnLocation())
                .filter(area -> area.getAreaCheckpointLocation() != null)
                .ifPresent(area -> AreaResetItemService.getInstance().giveResetItem(event.getPlayer(), area));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayersCountChange(PlayersCountChangeEvent event) {
        // Any change of the active players cancels the open vote, since the players who voted may
        // no longer be those present.
        AreaResetVoteManager.getInstance().onRosterChanged(event.getArea().getAreaId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onAreaDeactivated(AreaDeactivatedEvent event) {
        AreaResetVoteManager.getInstance().onAreaDeactivated(event.getArea().getAreaId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Gives back the game mode of a player left in spectator mode by a reset that was
        // interrupted.
        PlayerGamemodeResetStore.getInstance().restorePendingGamemode(event.getPlayer());
    }

    /**
     * The item is not kept out of an area: a player coming back gets it again on entering.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Same order as on leaving the area: the pending confirmation goes before the item.
        AreaResetConfirmationManager.getInstance().cancelPending(player.getUniqueId());
        AreaResetItemService.getInstance().removeResetItem(player);
    }
}
