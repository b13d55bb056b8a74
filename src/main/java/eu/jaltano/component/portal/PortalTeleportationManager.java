package eu.jaltano.component.portal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Singleton that manages portal traversal state (cooldowns, immunity, movement data).
 */
public class PortalTeleportationManager {

    private static PortalTeleportationManager INSTANCE;

    private final HashMap<UUID, Integer> lastTeleportTick     = new HashMap<>();
    private final HashMap<UUID, Portal>  immunePortal         = new HashMap<>();
    private final HashMap<UUID, Location> previousMoveFrom    = new HashMap<>();
    private final HashMap<UUID, Vector>  estimatedVelocity    = new HashMap<>();
    private final Map<UUID, Integer> postPortalFlightStartTick = new HashMap<>();

    private PortalTeleportationManager() {}

    /** @return the singleton instance. */
    public static PortalTeleportationManager getInstance() {
        // Lazy creation has no synchronization, so this must only be called from the server
        // thread.
        if (INSTANCE == null) {
            INSTANCE = new PortalTeleportationManager();
        }
        return INSTANCE;
    }

    /**
     * Returns true if the player teleported recently and should be skipped.
     *
     * @param playerId the player's UUID.
     * @return true if the player is within the cooldown window (2 ticks).
     */
    public boolean isInCooldown(UUID playerId) {
        Integer lastTick = lastTeleportTick.get(playerId);
        if (lastTick == null) return false;
        // A teleport at tick 100 blocks ticks 100 and 101, and tick 102 is allowed again.
        return Bukkit.getCurrentTick() - lastTick < 2;
    }

    /**
     * Returns true if the player should be exempt from triggering a portal this tick.
     *
     * The immunity is cleared when:
     * <ul>
     *   <li>For FLOOR portals: signed distance to the detection plane &lt;= 0.</li>
     *   <li>For other portals: signed distance to the display plane &gt; 0.</li>
     * </ul>
     * Clears the immunity as a side effect when it expires.
     *
     * @param playerId  the player's UUID.
     * @param portal    the portal under test.
     * @param feetLocation the player's feet location.
     * @return true if the player is immune.
     */
    public boolean isPositionallyImmune(UUID playerId, Portal portal, Location feetLocation) {
        Portal immune = immunePortal.get(playerId);
        if (immune == null || immune != portal) {
            return false;
        }
        // Immunity applies only to the portal the player last exited; a different portal, or no
        // recorded exit, never blocks triggering.
        Location displayCenter = portal.getDisplayCenter();
        Vector normal = portal.getNormalVector();

        if (portal.getSurfaceKind() == PortalSurfaceKind.FLOOR) {
            // The immune point is the detection plane center; once the player's signed
            // distance to it reaches 0 or below the condition is cleared.
            Vector detectionPlaneCenter = displayCenter.toVector().add(normal.clone().multiply(0.4f));
            double d = feetLocation.toVector().subtract(detectionPlaneCenter).dot(normal);
            if (d <= 0) {
                immunePortal.remove(playerId);
                return false;
            }
            return true;
        }
        // For non-floor portals the test uses the display plane itself, and the sign is reversed:
        // immunity ends once the feet are on the positive side of the normal.
        double d = feetLocation.toVector().subtract(displayCenter.toVector()).dot(normal);
        if (d > 0) {
            immunePortal.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * Records a teleportation: sets cooldown and immunity.
     *
     * @param playerId   the player's UUID.
     * @param exitPortal the exit portal.
     */
    public void recordTeleport(UUID playerId, Portal exitPortal) {
        // Cooldown and immunity are stored together, so the exit portal cannot fire again on the
        // arrival tick or while the player is still inside it.
        lastTeleportTick.put(playerId, Bukkit.getCurrentTick());
        immunePortal.put(playerId, exitPortal);
    }

    /**
     * Updates movement-tracking data for a player.
     *
     * @param playerId    the player's UUID.
     * @param currentFrom the {@code from} location of the current move event.
     */
    public void updateMoveData(UUID playerId, Location currentFrom) {
        // The previous location is always replaced, but the velocity is only updated when both
        // samples are in the same world. After a world change the old velocity stays until the
        // next same-world move.
        Location previous = previousMoveFrom.put(playerId, currentFrom);
        if (previous != null
                && previous.getWorld() != null
                && previous.getWorld().equals(currentFrom.getWorld())) {
            // This is a per-event displacement, not a per-second velocity. Moving from x=5 to
            // x=5.3 gives (0.3,0,0).
            estimatedVelocity.put(playerId, currentFrom.toVector().subtract(previous.toVector()));
        }
    }

    /**
     * Returns the estimated velocity vector for the player.
     *
     * @param playerId the player's UUID.
     * @return a copy of the velocity vector, or zero if unknown.
     */
    public Vector getEstimatedVelocity(UUID playerId) {
        // A clone is returned so callers cannot change the stored vector.
        return estimatedVelocity.getOrDefault(playerId, new Vector(0, 0, 0)).clone();
    }

    /**
     * Removes all tracked data for the given player.
     *
     * @param playerId the player's UUID.
     */
    public void cleanup(UUID playerId) {
        // Every per-player map must be cleared here, or entries for players who have left build
        // up.
        lastTeleportTick.remove(playerId);
        immunePortal.remove(playerId);
        previousMoveFrom.remove(playerId);
        estimatedVelocity.remove(playerId);
        postPortalFlightStartTick.remove(playerId);
    }

    /**
     * Starts tracking post-portal flight for the given player.
     *
     * @param playerId the player's UUID.
     */
    public void startPostPortalFlight(UUID playerId) {
        postPortalFlightStartTick.put(playerId, Bukkit.getCurrentTick());
    }

    /**
     * Stops tracking post-portal flight for the given player.
     *
     * @param playerId the player's UUID.
     */
    public void stopPostPortalFlight(UUID playerId) {
        postPortalFlightStartTick.remove(playerId);
    }

    /**
     * @param playerId the player's UUID.
     * @return the tick at which post-portal flight started, or {@code null} if not tracked.
     */
    public Integer getPostPortalFlightStartTick(UUID playerId) {
        return postPortalFlightStartTick.get(playerId);
    }

    /**
     * @return the set of players currently in post-portal flight tracking.
     */
    public Set<UUID> getPostPortalFlightPlayers() {
        // A copy is returned so callers can stop flights while iterating without modifying the set
        // they are looping over.
        return new HashSet<>(postPortalFlightStartTick.keySet());
    }
}
