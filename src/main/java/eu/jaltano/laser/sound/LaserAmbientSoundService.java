package eu.jaltano.laser.sound;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.area.service.component.LaserParticleUpdateService;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Plays the ambient sound of lasers to the players standing close to a laser beam of an activated
 * area, throttled per player.
 */
public class LaserAmbientSoundService {

    /** Players within 2 blocks of a laser particle hear the ambient sound. */
    private static final double MAX_DISTANCE_SQUARED = 2 * 2;
    /**
     * Read once when the class is loaded.
     */
    private static final boolean ENABLED = JaltaNoPlugin.getInstance().getConfig().getBoolean("laser_ambient_sound");
    /** Each player hears the sound at most once per 10 seconds. */
    private static final long COOLDOWN_MILLIS = 10_000L;

    /**
     * Built on the first getInstance call; the null check has no locking.
     */
    private static LaserAmbientSoundService instance = null;

    /**
     * Last time the sound was played to each player, by player UUID.
     */
    private final Map<UUID, Long> lastPlayedTime = new HashMap<>();

    private LaserAmbientSoundService() {
        // Prevent instantiation
    }

    /**
     * @return the singleton instance (created the first time).
     */
    public static LaserAmbientSoundService getInstance() {
        if (instance == null) {
            instance = new LaserAmbientSoundService();
        }
        return instance;
    }

    /**
     * Plays the sound to the players near a laser; does nothing when it is disabled in the config.
     */
    public void update() {
        if (!ENABLED) {
            return;
        }
        playAmbientSoundNearLasers();
    }

    private void playAmbientSoundNearLasers() {
        // One timestamp serves the whole pass, so every player who hears the sound now gets the
        // same cooldown start.
        long now = System.currentTimeMillis();

        for (Area area : AreaQueryService.getInstance().findAllActivatedAreas()) {
            int areaId = area.getAreaId();
            List<LaserParticle> particles = LaserParticleUpdateService.getInstance().getParticlesForArea(areaId);
            // With no particles nobody can be near one, so the area's player set is not computed.
            if (particles.isEmpty()) {
                continue;
            }

            Set<Player> players = AreaPlayerComputingService.getInstance().getPlayersInsideAreaPerAreaId(areaId);
            // A player inside two areas can come up twice. The time stored below puts them on
            // cooldown, so they hear the sound at most once per pass.
            for (Player player : players) {
                GameMode gameMode = player.getGameMode();
                // Spectators and creative players never hear the ambient sound.
                if (gameMode == GameMode.SPECTATOR || gameMode == GameMode.CREATIVE) {
                    continue;
                }
                // The cooldown lookup runs before the particle scan, which can cost one distance
                // check per particle.
                if (isOnCooldown(player.getUniqueId(), now)) {
                    continue;
                }
                if (!isPlayerNearAnyParticle(player, particles)) {
                    continue;
                }

                SoundLauncher.playSoundToPlayer(player, player.getLocation(), PlaySoundCause.LASER_AMBIENT);
                lastPlayedTime.put(player.getUniqueId(), now);
            }
        }
    }

    private boolean isOnCooldown(UUID playerUuid, long now) {
        Long lastPlayed = lastPlayedTime.get(playerUuid);
        // A player who never heard the sound has no entry and is not on cooldown. A player who
        // heard it at 1000 is still on cooldown at 10999 and hears it again from 11000.
        return lastPlayed != null && (now - lastPlayed) < COOLDOWN_MILLIS;
    }

    private static boolean isPlayerNearAnyParticle(Player player, List<LaserParticle> particles) {
        Location playerLocation = player.getLocation();
        for (LaserParticle particle : particles) {
            Location particleLocation = particle.getLocation();
            // Distances across worlds are undefined.
            if (particleLocation.getWorld() == playerLocation.getWorld()
                    && particleLocation.distanceSquared(playerLocation) <= MAX_DISTANCE_SQUARED) {
                return true;
            }
        }
        return false;
    }
}
