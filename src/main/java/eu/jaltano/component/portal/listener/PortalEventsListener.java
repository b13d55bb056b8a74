/*
 * Turns Bukkit and plugin events into calls on the portal services. Portal-gun clicks and arm
 * swings become shots, moves become teleport attempts, and laser particle steps may be sent
 * through a portal. Player, inventory, area and block events remove the portals they affect. The
 * only state it holds is the per-player last-fire tick map, which turns a click and its arm swing
 * in the same tick into one shot. Each new instance registers itself with the plugin manager, so
 * constructing one is all it takes to start receiving events.
 */
package eu.jaltano.component.portal.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.event.AreaDeactivatedEvent;
import eu.jaltano.area.event.PlayerLeftAreaEvent;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.portal.PortalController;
import eu.jaltano.component.portal.PortalLaserTeleportationService;
import eu.jaltano.component.portal.PortalManager;
import eu.jaltano.component.portal.PortalSurfaceValidator;
import eu.jaltano.component.portal.PortalTeleportationManager;
import eu.jaltano.component.portal.PortalType;
import eu.jaltano.laser.event.ParticleTryToHitBlockEvent;
import eu.jaltano.laser.event.ParticleTryToMoveThroughCrossableMaterialsEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Unified listener for the portal feature. Responsible for:
 * <ul>
 *   <li>Detecting shots (right-click or left-click on air / a block, arm swing) and forwarding them to
 *       {@link PortalController#firePortalGun(org.bukkit.entity.Player, PortalType)}.</li>
 *   <li>Forwarding player movement to
 *       {@link PortalController#tryTeleportPlayer(Player, Location, Location)}.</li>
 *   <li>Forwarding laser particles crossing air or hitting a portal surface material to
 *       {@link PortalLaserTeleportationService}.</li>
 *   <li>Cleaning up portals on disconnect, death with portal gun, drop, area leave/deactivate, and
 *       when portal gun is no longer in inventory.</li>
 *   <li>Removing invalid portals when a covered block breaks or when a placed block obstructs a portal.</li>
 * </ul></p>
 */
public class PortalEventsListener implements Listener {

    /**
     * Per-player tick of the last shot. Used to avoid double-firing when a player triggers both
     * the click event and the {@link PlayerAnimationEvent} in the same tick.
     */
    private final Map<UUID, Integer> lastFireTick = new ConcurrentHashMap<>();

    /**
     * Registration happens inside the constructor, so JaltaNoPlugin.getInstance must already
     * return the running plugin when the listener is built.
     */
    public PortalEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // -------------------------------------------------------------------------------------------------
    // Shot detection
    // -------------------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The handler also runs on cancelled events, so clicks into air, which Bukkit delivers
        // already cancelled, still fire. Left clicks map to PRIMARY and right clicks to SECONDARY,
        // and other actions such as PHYSICAL fall through to null and are ignored.
        Player player = event.getPlayer();
        if (!isHoldingPortalGun(player)) {
            return;
        }
        PortalType type = switch (event.getAction()) {
            case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK -> PortalType.SECONDARY;
            case LEFT_CLICK_AIR, LEFT_CLICK_BLOCK -> PortalType.PRIMARY;
            default -> null;
        };
        if (type == null) {
            return;
        }
        // Cancelling stops the click from breaking or using the targeted block. It happens before
        // the duplicate check, so a second trigger in the same tick is still cancelled even though
        // it does not fire.
        event.setCancelled(true);
        tryFire(player, type);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerAnimation(PlayerAnimationEvent event) {
        // A left click can raise both this event and onPlayerInteract in the same tick. Both paths
        // go through tryFire, where the tick check leaves a single PRIMARY shot.
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }
        Player player = event.getPlayer();
        if (!isHoldingPortalGun(player)) {
            return;
        }
        tryFire(player, PortalType.PRIMARY);
    }

    private void tryFire(Player player, PortalType type) {
        // The tick is recorded before firing, so a later trigger in the same tick sees a stored
        // value at least the current tick and returns. For example, a click at tick 500 stores
        // 500, a swing at tick 500 is dropped, and a swing at tick 501 fires again.
        if (isDuplicate(player)) {
            return;
        }
        recordFireTick(player);
        PortalController.firePortalGun(player, type);
    }

    // -------------------------------------------------------------------------------------------------
    // Movement / teleportation
    // -------------------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) {
            return;
        }
        // Pure head turns leave x, y and z unchanged and return here before any manager work.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) {
            return;
        }
        Player player = event.getPlayer();
        // Move data is stored before the spectator, vehicle and cooldown checks, so it stays
        // current even for moves that can never teleport.
        PortalTeleportationManager.getInstance().updateMoveData(
                player.getUniqueId(), from);

        if (player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        if (player.isInsideVehicle()) {
            return;
        }
        if (PortalTeleportationManager.getInstance().isInCooldown(player.getUniqueId())) {
            return;
        }
        PortalController.tryTeleportPlayer(player, from, to);
    }

    // -------------------------------------------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Quitting also drops the fire-tick entry, so the map only holds players who have fired
        // since joining.
        UUID playerId = event.getPlayer().getUniqueId();
        lastFireTick.remove(playerId);
        PortalController.destroyAllPlayerPortals(playerId);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLeftArea(PlayerLeftAreaEvent event) {
        PortalController.destroyAllPlayerPortals(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // Dropping a gun from any slot removes the player's portals, even if another gun is still
        // in the inventory.
        if (isPortalGunItem(event.getItemDrop().getItemStack())) {
            PortalController.destroyAllPlayerPortals(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Portals are removed only when at least one dropped stack is a gun. The first match is
        // enough, so the loop returns after one removal.
        Player player = event.getEntity();
        for (ItemStack drop : event.getDrops()) {
            if (isPortalGunItem(drop)) {
                PortalController.destroyAllPlayerPortals(player.getUniqueId());
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        ItemStack clicked = event.getCurrentItem();
        // InventoryClickEvent fires before the inventory is changed, so the check is deferred one
        // tick. Portals are removed only if no gun is then left anywhere in the contents, so
        // moving the gun between slots keeps them.
        if (clicked != null && isPortalGunItem(clicked)) {
            // Check on the next tick whether the portal gun is still in the inventory.
            Bukkit.getScheduler().runTask(JaltaNoPlugin.getInstance(), () -> {
                if (!playerHasPortalGun(player)) {
                    PortalController.destroyAllPlayerPortals(player.getUniqueId());
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onAreaDeactivated(AreaDeactivatedEvent event) {
        PortalController.destroyAllPortalsInArea(event.getArea().getAreaId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // With MONITOR and ignoreCancelled, only breaks that really happen are seen, and only
        // blocks of a material that can carry a portal are passed to the manager.
        if (!PortalSurfaceValidator
                .isAnySurfaceMaterial(event.getBlock().getType())) {
            return;
        }
        PortalManager.getInstance().removePortalsCoveringBlock(event.getBlock().getLocation());
    }

    // -------------------------------------------------------------------------------------------------
    // Laser particle hooks
    // -------------------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onLaserMoveThroughAir(ParticleTryToMoveThroughCrossableMaterialsEvent event) {
        // Cancelling the move is how the laser's normal step through air is suppressed once the
        // service reports a teleport. If it reports none, the event is left as it was.
        boolean teleported = PortalLaserTeleportationService.getInstance()
                .tryTeleportLaser(event.getLaserParticle());
        if (teleported) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onLaserHitBlock(ParticleTryToHitBlockEvent event) {
        // Unlike the air hook, this one ignores the service's result and never cancels the hit
        // event.
        if (!PortalSurfaceValidator
                .isAnySurfaceMaterial(event.getBlock().getType())) {
            return;
        }
        PortalLaserTeleportationService.getInstance().tryTeleportLaser(event.getLaserParticle());
    }

    // -------------------------------------------------------------------------------------------------
    // Block placement protection
    // -------------------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // Every placed block is passed on whatever its material, unlike onBlockBreak, which first
        // filters by surface material.
        PortalManager.getInstance().removePortalsWithBlockObstruction(event.getBlock().getLocation());
    }

    // -------------------------------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------------------------------

    private boolean isPortalGunItem(ItemStack item) {
        // Null and AIR stacks return false before the item-factory lookup. Any other stack counts
        // as a gun only when getSimilarItem maps it to PORTAL_GUN.
        if (item == null || item.getType() == Material.AIR) {
            return false;
        }
        Item similar = ItemsFactory.getInstance().getSimilarItem(item);
        return similar == Item.PORTAL_GUN;
    }

    private boolean isHoldingPortalGun(Player player) {
        return isPortalGunItem(player.getInventory().getItemInMainHand());
    }

    private boolean playerHasPortalGun(Player player) {
        // getContents can hold null entries for empty slots, which isPortalGunItem treats as not a
        // gun.
        for (ItemStack item : player.getInventory().getContents()) {
            if (isPortalGunItem(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDuplicate(Player player) {
        Integer last = lastFireTick.get(player.getUniqueId());
        // A missing entry means the player has not fired since joining, so the shot is never
        // treated as a duplicate.
        return last != null && last >= Bukkit.getCurrentTick();
    }

    private void recordFireTick(Player player) {
        lastFireTick.put(player.getUniqueId(), Bukkit.getCurrentTick());
    }
}
