package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.manager.RaceAreaRef;
import eu.jaltano.multilevelrace.manager.RaceManager;

import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Small helper around {@link Player#teleport(Location)} that guards
 * transitions during race flows.
 *
 * <p>{@link #teleportWithRetry} schedules a single retry 5 ticks
 * later if the first attempt returns false. If both fail, the player
 * remains in place and is expected to be picked up by the resume
 * listener at their next login.
 */
public final class RaceTeleportHelper {

    /**
     * Delay in server ticks before the single retry. At 20 ticks per second, 5 ticks is about a
     * quarter of a second.
     */
    private static final long RETRY_DELAY_TICKS = 5L;

    private RaceTeleportHelper() {}

    /**
     * Teleport {@code player} to {@code destination} and schedule one retry
     * if the first attempt fails. {@code contextLabel} appears in the log
     * lines so admins can trace the failed teleport back to the calling
     * flow.
     */
    public static void teleportWithRetry(Player player, Location destination, String contextLabel) {
        // Silently returns for a null player, an offline player or a null destination. Nothing is
        // logged in these cases and no retry is scheduled.
        if (player == null || !player.isOnline() || destination == null) return;
        // The boolean result is the only failure signal used here. A true result returns at once,
        // so the logger and scheduler are touched only on failure.
        final boolean ok = player.teleport(destination);
        if (ok) return;
        final JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getJaltaNoLogger().log(Level.FINE,
                "RaceTeleportHelper: first attempt failed ({0}, player={1}). Retrying in {2} ticks.",
                contextLabel, player.getName(), RETRY_DELAY_TICKS);
        // The retry reuses the same Player and Location references after the delay. It runs on the
        // main thread through the scheduler, and it runs at most once.
        new BukkitRunnable() {
            @Override
            public void run() {
                // The player may have logged out during the delay. The online check is repeated so
                // an offline player is never teleported.
                if (!player.isOnline()) return;
                boolean retried = player.teleport(destination);
                if (!retried) {
                    plugin.getJaltaNoLogger().log(Level.FINE,
                            "RaceTeleportHelper: retry also failed ({0}, player={1}). The resume listener will pick this player up on next login.",
                            contextLabel, player.getName());
                }
            }
        }.runTaskLater(plugin, RETRY_DELAY_TICKS);
    }

    /**
     * Teleport every connected member of {@code group} to the first level
     * area of {@code build}. No-op (with a warning in the plugin logger) when:
     *   - the area ref is missing
     *   - the checkpoint could not be resolved
     *
     * <p>These warnings never affect the calling flow — the race wave is
     * best-effort.
     */
    public static void teleportGroupToLevelOne(Build build, RunGroup group, String contextLabel) {
        // A build without an id cannot be looked up in the manager, so this is a silent no-op with
        // no warning logged.
        if (build == null || build.getId() == null || group == null) return;
        Optional<RaceAreaRef> oRef = RaceManager.getInstance()
                .findAreaRef(build.getId(), group.getCopyIndex(), 0);
        if (oRef.isEmpty()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING,
                    "RaceTeleportHelper: missing area ref for build {0} copy {1} level 0 ({2}); no wave teleport.",
                    build.getName(), group.getCopyIndex(), contextLabel);
            return;
        }
        Location destination = RaceResumeService.getInstance().resolveCheckpoint(oRef.get());
        if (destination == null) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING,
                    "RaceTeleportHelper: could not resolve checkpoint for build {0} copy {1} ({2}); no wave teleport.",
                    build.getName(), group.getCopyIndex(), contextLabel);
            return;
        }
        // The destination is resolved once and shared by every member. Offline members are skipped
        // here, and teleportWithRetry checks isOnline again.
        for (UUID uuid : group.getMembers()) {
            Player member = Bukkit.getPlayer(uuid);
            if (member != null && member.isOnline()) {
                // The label is extended with the build name and copy so each member's retry log
                // line identifies the wave.
                teleportWithRetry(member, destination,
                        contextLabel + " build=" + build.getName() + " copy=" + group.getCopyIndex());
            }
        }
    }
}
