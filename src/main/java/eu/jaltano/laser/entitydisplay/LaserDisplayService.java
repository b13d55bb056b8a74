package eu.jaltano.laser.entitydisplay;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.config.LaserDisplayMode;

import java.util.Set;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;

/**
 * Service for managing laser display mode and lifecycle.
 *
 * <p>Reads the rendering mode from plugin configuration and provides
 * helper methods for checking which display modes are enabled. Also handles
 * cleanup of stale display entities.
 *
 * <p>No world-specific tracking.
 *
 * @see eu.jaltano.common.config.LaserDisplayMode
 * @see eu.jaltano.laser.entitydisplay.LaserSegmentChunkListener
 */
public class LaserDisplayService {

    /**
     * Lazy initialization with no synchronization, so the first call is expected to come from one
     * thread.
     */
    private static LaserDisplayService INSTANCE;

    private final LaserDisplayMode displayMode;

    private LaserDisplayService() {
        // The mode is read once, on first access; changing the config later has no effect until
        // this singleton is recreated.
        String configValue = JaltaNoPlugin.getInstance().getConfig().getString("laser_display_mode", "DISPLAY_ENTITY");
        this.displayMode = LaserDisplayMode.fromString(configValue);
    }

    public static LaserDisplayService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LaserDisplayService();
        }
        return INSTANCE;
    }

    public LaserDisplayMode getDisplayMode() {
        return displayMode;
    }

    public boolean isParticleEnabled() {
        // BOTH counts as enabled in both checks, so particles and entities can be active together.
        return displayMode == LaserDisplayMode.PARTICLE || displayMode == LaserDisplayMode.BOTH;
    }

    public boolean isDisplayEntityEnabled() {
        return displayMode == LaserDisplayMode.DISPLAY_ENTITY || displayMode == LaserDisplayMode.BOTH;
    }

    /**
     * Cleans up any orphaned display entities.
     *
     * Removes every display entity carrying one of the temporary display scoreboard tags that
     * no registry still tracks ({@link TrackedDisplayEntityRegistry#collectForWorld}), for
     * instance entities left behind if the server crashed or was forcefully stopped.
     *
     * Iterates over ALL loaded worlds; world.getEntities() only returns entities in loaded chunks.
     */
    public void cleanupLaserDisplayEntities() {
        // Only entities in currently loaded chunks are visible here; tagged displays in unloaded
        // chunks stay until those chunks are loaded and this runs again.
        for (World world : JaltaNoPlugin.getInstance().getServer().getWorlds()) {
            // A display needs just one matching tag to be removed; other entity types are never
            // touched, even if tagged. Displays a registry still tracks are kept.
            Set<UUID> trackedDisplayEntityUuids = TrackedDisplayEntityRegistry.collectForWorld(world);
            world.getEntities().stream()
                    .filter(e -> e instanceof Display && !trackedDisplayEntityUuids.contains(e.getUniqueId()))
                    .filter(e -> e.getScoreboardTags().stream().anyMatch(DisplayEntityConstants.TEMPORARY_DISPLAY_TAGS::contains))
                    .forEach(Entity::remove);
        }
    }

}
