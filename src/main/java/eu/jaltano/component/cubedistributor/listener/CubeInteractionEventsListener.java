package eu.jaltano.component.cubedistributor.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubedistributor.controller.CubeController;

import java.util.Optional;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Listens to player interactions with a CubeDistributor cube and routes them to {@link CubeController}:
 * <ul>
 *   <li>Right click on the cube (the ItemDisplay Entity, or its anchor barrier block) →
 *       toggle grab / release.</li>
 *   <li>Left click while holding a cube → release.</li>
 * </ul>
 *
 * <p>The handlers run at {@link EventPriority#LOWEST}.</p>
 */
public final class CubeInteractionEventsListener implements Listener {

    /* Maximum reach for interacting with a cube, in blocks. */
    private static final double GRAB_REACH = 5.0;

    /* Step used for the manual barrier ray-march. */
    private static final double GRAB_STEP = 0.05;

    /**
     * Registers itself on construction, so create exactly one instance: a second one would run
     * every handler twice per event and flip the grab/release toggle twice.
     */
    public CubeInteractionEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Right click directly on the cube ItemDisplay.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        // Only react to the main hand event.
        if (event.getHand() != EquipmentSlot.HAND) {
            // Bukkit fires this event once per hand; handling both would toggle twice in one click
            // and leave the cube as it was.
            return;
        }
        Player player = event.getPlayer();
        Optional<Cube> targetCube = CubeManager.getInstance().findCubeByItemDisplay(event.getRightClicked());
        if (targetCube.isEmpty()) {
            return;
        }
        Cube target = targetCube.get();
        Optional<Cube> heldByPlayer = CubeManager.getInstance().getCubeHeldBy(player.getUniqueId());
        // Identity comparison: only the cube this player already holds is released; clicking any
        // other cube calls grab.
        if (heldByPlayer.isPresent() && heldByPlayer.get() == target) {
            CubeController.release(target, player);
        } else {
            CubeController.grab(target, player);
        }
        // Cancelled after either branch so the click has no other effect on the display entity.
        event.setCancelled(true);
    }

    /**
     * Air / block click handling: right click → toggle grab/release; left click → release if held.
     *
     * <p>Also handles the case where the player aims at a cube, via a ray march against the
     * cubes' anchor barrier blocks.</p>
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // At LOWEST these handlers act before other listeners, which then see the cancellation;
        // with ignoreCancelled false, clicks already cancelled elsewhere still toggle.
        Action action = event.getAction();
        // Ignore off-hand right clicks on blocks.
        if (action == Action.RIGHT_CLICK_BLOCK && event.getHand() == EquipmentSlot.OFF_HAND) {
            return;
        }
        Player player = event.getPlayer();

        if (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
            // Determine the cube the player aimed at, if any
            Cube barrierTarget = null;
            // getClickedBlock is null for air clicks, so only a block click can hit a barrier
            // directly.
            if (action == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
                barrierTarget = CubeManager.getInstance().findCubeByBarrierLocation(event.getClickedBlock().getLocation()).orElse(null);
            }
            Optional<Cube> heldByPlayer = CubeManager.getInstance().getCubeHeldBy(player.getUniqueId());

            // The barrier check comes before the held check: clicking the held cube's own barrier
            // releases it, and clicking another cube's barrier grabs that cube.
            if (barrierTarget != null) {
                if (heldByPlayer.isPresent() && heldByPlayer.get() == barrierTarget) {
                    CubeController.release(barrierTarget, player);
                } else {
                    CubeController.grab(barrierTarget, player);
                }
                event.setCancelled(true);
                return;
            }
            // A right click on anything else while holding releases, so the ray search below runs
            // only for players holding nothing.
            if (heldByPlayer.isPresent()) {
                CubeController.release(heldByPlayer.get(), player);
                event.setCancelled(true);
                return;
            }
            // No barrier clicked and nothing held: look for a cube along the player's line of sight.
            // Restricted to the main hand.
            if (event.getHand() == EquipmentSlot.HAND) {
                // When nothing is found the event stays uncancelled and the click proceeds
                // normally.
                Cube aimedCube = findAimedLandedCube(player);
                if (aimedCube != null) {
                    CubeController.grab(aimedCube, player);
                    event.setCancelled(true);
                }
            }
            return;
        }

        if (action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {
            Optional<Cube> heldByPlayer = CubeManager.getInstance().getCubeHeldBy(player.getUniqueId());
            if (heldByPlayer.isPresent()) {
                CubeController.release(heldByPlayer.get(), player);
                event.setCancelled(true);
            }
        }
    }

    /**
     * Any player hit on a cube display is cancelled, whether or not that player holds it; hitting
     * one's own held cube also releases it. Non-player damagers are not handled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player player) {
            Optional<Cube> targetCube = CubeManager.getInstance().findCubeByItemDisplay(event.getEntity());
            if (targetCube.isEmpty()) {
                return;
            }
            Optional<Cube> heldByPlayer = CubeManager.getInstance().getCubeHeldBy(player.getUniqueId());
            if (heldByPlayer.isPresent() && heldByPlayer.get() == targetCube.get()) {
                CubeController.release(targetCube.get(), player);
            }
            event.setCancelled(true); // Prevent damage to the cube
        }
    }

    /**
     * While a player holds a cube we don't want them opening menus / dropping items.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent event) {
        cancelIfHolding(event, event.getPlayer());
    }

    /**
     * ignoreCancelled is true here: events already cancelled are skipped, since cancelling them
     * again changes nothing.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        cancelIfHolding(event, event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        cancelIfHolding(event, event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        // Cancelling the held-slot change keeps the hotbar selection fixed while a cube is held.
        cancelIfHolding(event, event.getPlayer());
    }

    /**
     * When a player disconnects while holding a cube, release it so the cube can resume its physics.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Without this release the cube would stay frozen, since updateHeldCubePosition does
        // nothing while the holder is offline.
        CubeManager.getInstance().getCubeHeldBy(player.getUniqueId())
                .ifPresent(cube -> CubeController.release(cube, player));
    }

    /**
     * When a player dies while holding a cube, release it.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Same release on death as on quit.
        CubeManager.getInstance().getCubeHeldBy(player.getUniqueId())
                .ifPresent(cube -> CubeController.release(cube, player));
    }

    private void cancelIfHolding(Cancellable event, HumanEntity humanEntity) {
        if (CubeManager.getInstance().isHolding(humanEntity.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Manual raycast: walk along the player's eye direction and return the first cube whose
     * anchor barrier block intersects the ray. Returns {@code null} if no cube is hit in {@link #GRAB_REACH}
     * metres. Also bounds the search by the first solid block so the player cannot grab through walls.
     */
    private Cube findAimedLandedCube(Player player) {
        World world = player.getWorld();
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection().normalize();
        double maxDistance = GRAB_REACH;
        // Stop the search at the first solid block to respect line-of-sight
        RayTraceResult occluder = world.rayTraceBlocks(eye, direction, GRAB_REACH, FluidCollisionMode.NEVER, true);
        // Passable blocks are ignored, and the trace stops at the first block with a collision
        // box, which can be a cube's own barrier.
        if (occluder != null && occluder.getHitBlock() != null) {
            maxDistance = occluder.getHitPosition().distance(eye.toVector());
        }

        Vector step = direction.clone().multiply(GRAB_STEP);
        Location search = eye.clone();
        // Each pass moves before sampling, so samples sit at 0.05, 0.10, ... up to about one step
        // past maxDistance; that last step enters the block the trace stopped on, so an aimed
        // barrier is still found. The full 5-block reach costs about 100 barrier lookups.
        for (double d = 0; d <= maxDistance; d += GRAB_STEP) {
            search.add(step);
            Cube cube = CubeManager.getInstance().findCubeByBarrierLocation(search).orElse(null);
            if (cube != null) {
                return cube;
            }
        }
        return null;
    }
}
