package eu.jaltano.component.portal.task;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.component.portal.PortalConstants;
import eu.jaltano.component.portal.PortalTeleportationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Keeps the momentum a player gets out of a portal. In the air the game slows a player's
 * horizontal speed by {@value #AIR_DRAG} every tick, so a fling out of a portal dies out after a
 * few blocks; while the post-portal flight that {@link PortalTeleportationManager} records lasts,
 * this task gives back what the drag took. The flight ends on landing (after a short grace), in
 * water, when flying or gliding, when the player stops, or after
 * {@link PortalConstants#POST_PORTAL_FLIGHT_MAX_TICKS} ticks.
 */
public class PortalDragCompensationTask extends BukkitRunnable {

    /** Factor the game applies to a player's horizontal speed in the air each tick. */
    private static final double AIR_DRAG = 0.91;
    /** Below this horizontal speed (blocks per tick) there is nothing left to keep. */
    private static final double MIN_HORIZONTAL_SPEED = 0.05;

    /**
     * Where each flying player stood at the previous run: the move of the last tick is measured
     * here rather than taken from the move events, whose first sample after the teleport spans
     * the jump from the entry portal to the exit.
     */
    private final Map<UUID, Location> lastLocations = new HashMap<>();

    /**
     * Schedules itself to run every tick.
     */
    public PortalDragCompensationTask() {
        // First run one tick from now, then once every tick.
        runTaskTimer(JaltaNoPlugin.getInstance(), 1, 1);
    }

    @Override
    public void run() {
        PortalTeleportationManager manager = PortalTeleportationManager.getInstance();
        int currentTick = Bukkit.getCurrentTick();
        Set<UUID> flyingPlayers = manager.getPostPortalFlightPlayers();
        // Positions of players whose flight has ended are dropped. A later flight then never
        // measures from an old position, and the map only holds flying players.
        lastLocations.keySet().retainAll(flyingPlayers);
        for (UUID playerId : flyingPlayers) {
            Player player = Bukkit.getPlayer(playerId);
            // Null when the manager no longer records a start for this player. The flight is then
            // stopped here.
            Integer startTick = manager.getPostPortalFlightStartTick(playerId);
            if (player == null || !player.isOnline() || startTick == null
                    || shouldStop(player, currentTick - startTick)) {
                stop(manager, playerId);
                continue;
            }
            Location current = player.getLocation();
            Location previous = lastLocations.put(playerId, current);
            // The teleport sets the exit velocity and sets it again one tick later; those ticks
            // are left alone, and a position from before a new teleport is not used.
            if (previous == null || currentTick - startTick <= 1
                    || !current.getWorld().equals(previous.getWorld())) {
                continue;
            }
            // Last tick's horizontal move, in blocks per tick. For example 0.3 east and 0.4 north
            // give 0.5, well above the 0.05 floor. Left to drag, a 0.5 speed would be about 0.19
            // after ten ticks (0.91 to the tenth is about 0.39).
            double motionX = current.getX() - previous.getX();
            double motionZ = current.getZ() - previous.getZ();
            if (Math.sqrt(motionX * motionX + motionZ * motionZ) < MIN_HORIZONTAL_SPEED) {
                stop(manager, playerId);
                continue;
            }
            // The velocity is applied before the drag, so setting it to the last move makes the
            // next tick's horizontal move equal to the last one; the vertical part is left to gravity.
            Vector velocity = player.getVelocity();
            velocity.setX(motionX);
            velocity.setZ(motionZ);
            player.setVelocity(velocity);
        }
    }

    private void stop(PortalTeleportationManager manager, UUID playerId) {
        manager.stopPostPortalFlight(playerId);
        // The position goes too, so a new flight of this player starts from a fresh sample.
        lastLocations.remove(playerId);
    }

    private boolean shouldStop(Player player, int elapsed) {
        // Bounds every flight, whatever the player does.
        if (elapsed > PortalConstants.POST_PORTAL_FLIGHT_MAX_TICKS) {
            return true;
        }
        if (player.getGameMode() == GameMode.SPECTATOR || player.isFlying() || player.isGliding()
                || player.isInWater() || player.isInsideVehicle()) {
            return true;
        }
        // Right after the teleport the player may still touch the exit's floor.
        return elapsed > PortalConstants.POST_PORTAL_FLIGHT_GRACE_TICKS && player.isOnGround();
    }
}
