/*
 * Plays an ambient sound to players standing near activated emancipation grids, when the config
 * flag allows it. Each update call walks every activated area, collects that area's activated
 * grids, and checks the players inside the area. Spectator and creative players are skipped. A
 * player within 2 blocks of a grid's bounding box hears the sound at their own location. A
 * per-player timestamp map limits this to once every 10 seconds. The single shared instance is
 * created lazily on the first getInstance call.
 */
package eu.jaltano.component.emancipationgrid.sound;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Plays the ambient sound of activated Emancipation Grids for nearby players.
 * Any player standing close to an activated grid hears the sound, throttled per
 * player so it does not fire every tick.
 */
public class EmancipationGridAmbientSoundService {

    /** Players within a distance of 2 blocks of a grid hear the ambient sound. */
    private static final double MAX_DISTANCE_SQUARED = 2 * 2;
    /**
     * Read once when the class is initialized, so a later change to the config value has no effect
     * on this static final flag.
     */
    private static final boolean ENABLED = JaltaNoPlugin.getInstance().getConfig().getBoolean("emancipation_grid_ambient_sound");
    /**
     * The cooldown is kept per player and shared across all grids and areas, so hearing one grid
     * also silences every other grid for that player.
     */
    private static final long COOLDOWN_MILLIS = 10_000L;
    private static EmancipationGridAmbientSoundService instance = null;

    /**
     * Holds the epoch milliseconds at which each player, by UUID, last heard the sound;
     * isOnCooldown reads it.
     */
    private final Map<UUID, Long> lastPlayedTime = new HashMap<>();

    private EmancipationGridAmbientSoundService() {
        // Prevent instantiation
    }

    public static EmancipationGridAmbientSoundService getInstance() {
        if (instance == null) {
            instance = new EmancipationGridAmbientSoundService();
        }
        return instance;
    }

    public void update() {
        if (!ENABLED) {
            return;
        }
        playAmbientSoundNearGrids();
    }

    private void playAmbientSoundNearGrids() {
        // One timestamp is taken for the whole pass, so every cooldown check and every stored time
        // in this call uses the same instant.
        long now = System.currentTimeMillis();

        for (Area area : AreaQueryService.getInstance().findAllActivatedAreas()) {
            int areaId = area.getAreaId();
            List<EmancipationGrid> activeGrids = collectActiveGrids(area);
            if (activeGrids.isEmpty()) {
                continue;
            }

            // Players are only looked up for areas that have at least one active grid.
            Set<Player> players = AreaPlayerComputingService.getInstance().getPlayersInsideAreaPerAreaId(areaId);
            if (players.isEmpty()) {
                continue;
            }

            for (Player player : players) {
                GameMode gameMode = player.getGameMode();
                if (gameMode == GameMode.SPECTATOR || gameMode == GameMode.CREATIVE) {
                    continue;
                }
                // Checked before the distance scan because it is cheaper; it also stops a player
                // counted in two areas from hearing the sound twice in one pass, since the first
                // play already stored now.
                if (isOnCooldown(player.getUniqueId(), now)) {
                    continue;
                }
                if (!isPlayerNearAnyGrid(player, activeGrids)) {
                    continue;
                }

                SoundLauncher.playSoundToPlayer(player, player.getLocation(), PlaySoundCause.EMANCIPATION_GRID_AMBIENT);
                // The time is stored only after the sound plays, so a player who is out of range
                // is not put on cooldown.
                lastPlayedTime.put(player.getUniqueId(), now);
            }
        }
    }

    private static List<EmancipationGrid> collectActiveGrids(Area area) {
        List<EmancipationGrid> grids = new ArrayList<>();
        for (IComponent component : area.getComponents()) {
            // Grids that exist in the area but are not activated are left out, so they never make
            // a sound.
            if (component instanceof EmancipationGrid grid && grid.isActivated()) {
                grids.add(grid);
            }
        }
        return grids;
    }

    private boolean isOnCooldown(UUID playerUuid, long now) {
        Long lastPlayed = lastPlayedTime.get(playerUuid);
        // A player with no entry is never on cooldown. Example: last played at 1000, now 10999
        // gives 9999 < 10000, so the player is still on cooldown; at 11000 the difference is 10000
        // and the sound can play again.
        return lastPlayed != null && (now - lastPlayed) < COOLDOWN_MILLIS;
    }

    private static boolean isPlayerNearAnyGrid(Player player, List<EmancipationGrid> grids) {
        for (EmancipationGrid grid : grids) {
            // Squared distances are compared, so no square root is needed. A player 1.5 blocks
            // away gives 2.25 <= 4 and hears the sound; at 2.5 blocks, 6.25 > 4 and the player
            // does not.
            if (grid.distanceSquaredToAabb(player.getLocation()) <= MAX_DISTANCE_SQUARED) {
                return true;
            }
        }
        return false;
    }
}
