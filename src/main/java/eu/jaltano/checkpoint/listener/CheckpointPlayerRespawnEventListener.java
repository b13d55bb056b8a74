package eu.jaltano.checkpoint.listener;

import eu.jaltano.checkpoint.GetBackToCheckpointOnDeath;
import eu.jaltano.player.checkpoint.PlayerCheckpoint;
import eu.jaltano.player.checkpoint.mapper.PlayerCheckpointMapper;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointRepository;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Makes a player who died respawn at the last checkpoint reached in the world of death. The
 * plugin registers it with the priority set in the config.
 */
public class CheckpointPlayerRespawnEventListener implements Listener {

    private final GetBackToCheckpointOnDeath getBackToCheckpointOnDeath;

    /**
     * @param getBackToCheckpointOnDeath whether dead players go back to their checkpoint
     */
    public CheckpointPlayerRespawnEventListener(GetBackToCheckpointOnDeath getBackToCheckpointOnDeath) {
        this.getBackToCheckpointOnDeath = getBackToCheckpointOnDeath;
    }

    /**
     * A player without a checkpoint in that world respawns as usual.
     */
    public void onPlayerRespawnEvent(PlayerRespawnEvent event) {
        // Only TRUE changes the respawn location.
        if (getBackToCheckpointOnDeath != GetBackToCheckpointOnDeath.TRUE) {
            return;
        }
        Player player = event.getPlayer();
        // The world is the one the player died in, since the respawn has not moved the player yet.
        Location checkpoint = findLastCheckpoint(player.getUniqueId(), player.getWorld());
        if (checkpoint != null) {
            // When no checkpoint is found, the respawn location is left as the server chose it.
            event.setRespawnLocation(checkpoint);
        }
    }

    /**
     * Reads the player's checkpoint row of this world. When several rows exist, the last one
     * written wins; of its two checkpoints, the one reached last is taken.
     */
    private static Location findLastCheckpoint(UUID playerUUID, World world) {
        return PlayerCheckpointRepository.findAll().stream()
                .filter(entity -> playerUUID.toString().equals(entity.getPlayerUUID()) && world.getName().equals(entity.getWorld()))
                .map(PlayerCheckpointMapper::toPlayerCheckpoint)
                .map(CheckpointPlayerRespawnEventListener::lastReached)
                .filter(Objects::nonNull)
                .reduce((first, second) -> second)
                .orElse(null);
    }

    private static Location lastReached(PlayerCheckpoint checkpoint) {
        return checkpoint.isLastCheckpointReachedAVictoryCheckpoint()
                ? checkpoint.getLastVictoryCheckpointReached()
                : checkpoint.getLastCheckpointReached();
    }
}
