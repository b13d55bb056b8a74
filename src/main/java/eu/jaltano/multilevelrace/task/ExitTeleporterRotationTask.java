package eu.jaltano.multilevelrace.task;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.manager.ExitTeleporterRef;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayModel;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayRegistry;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every 4 ticks and advances the yaw of every tracked root display
 * entity by 9°, setting it as the root's rotation. Roots that no longer exist
 * are dropped from the registry.
 *
 * <p>Only the root is rotated; the three child BlockDisplays are its
 * passengers.
 */
public final class ExitTeleporterRotationTask extends BukkitRunnable {

    private ExitTeleporterRotationTask() {
        // No-op; use start().
    }

    /**
     * Schedules the repeating task on the plugin scheduler.
     */
    public static void start() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // First run after a 1-tick delay, then every ROTATION_PERIOD_TICKS; at 9° per 4 ticks one
        // full turn takes 40 runs, i.e. 160 ticks.
        new ExitTeleporterRotationTask().runTaskTimer(
                plugin,
                1L,
                ExitTeleporterDisplayModel.ROTATION_PERIOD_TICKS);
        plugin.getJaltaNoLogger().fine(
                "Race exit-teleporter rotation task scheduled (every "
                        + ExitTeleporterDisplayModel.ROTATION_PERIOD_TICKS
                        + " ticks).");
    }

    @Override
    public void run() {
        ExitTeleporterDisplayRegistry registry = ExitTeleporterDisplayRegistry.getInstance();
        // Iterates a copy because unregister() below mutates the registry while looping.
        for (Map.Entry<UUID, ExitTeleporterRef> entry : registry.snapshot()) {
            UUID rootUuid = entry.getKey();
            Entity root = Bukkit.getEntity(rootUuid);
            // Missing or invalid roots are dropped here, so entries whose entity despawned without
            // a despawn() call are cleaned up within one period.
            if (root == null || !root.isValid()) {
                registry.unregister(rootUuid);
                continue;
            }
            // The tracked yaw, not the entity's own yaw, is the source of truth; the modulo keeps
            // it in [0, 360), e.g. 351 + 9 = 360 wraps to 0.
            float newYaw = (registry.getCurrentYaw(rootUuid)
                    + ExitTeleporterDisplayModel.ROTATION_YAW_STEP_DEG) % 360f;
            registry.setCurrentYaw(rootUuid, newYaw);
            // The host refuses to teleport an entity that carries passengers, so the root is turned
            // in place; the children are never touched here.
            root.setRotation(newYaw, root.getLocation().getPitch());
        }
    }
}
