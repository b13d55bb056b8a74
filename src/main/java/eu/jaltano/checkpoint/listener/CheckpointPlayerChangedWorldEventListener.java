package eu.jaltano.checkpoint.listener;

import eu.jaltano.checkpoint.GetBackToCheckpointOnChangeWorld;
import eu.jaltano.player.checkpoint.PlayerCheckpoint;
import eu.jaltano.player.checkpoint.mapper.PlayerCheckpointMapper;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointRepository;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

/**
 * Acts when a player changes world: may delete the player's checkpoints of the world left, and may
 * teleport the player to the last checkpoint reached in the world arrived in. The plugin registers
 * it with the priority set in the config.
 */
public class CheckpointPlayerChangedWorldEventListener implements Listener {

    private final GetBackToCheckpointOnChangeWorld getBackToCheckpointOnChangeWorld;
    private final boolean deleteCheckpointOnExitWorld;

    /**
     * @param getBackToCheckpointOnChangeWorld whether players go back to their checkpoint of the
     *                                         world they arrive in
     * @param deleteCheckpointOnExitWorld      whether the checkpoints of the world left are deleted
     */
    public CheckpointPlayerChangedWorldEventListener(GetBackToCheckpointOnChangeWorld getBackToCheckpointOnChangeWorld, boolean deleteCheckpointOnExitWorld) {
        this.getBackToCheckpointOnChangeWorld = getBackToCheckpointOnChangeWorld;
        this.deleteCheckpointOnExitWorld = deleteCheckpointOnExitWorld;
    }

    /**
     * The deletion comes first, so it never touches the world arrived in.
     */
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        if (deleteCheckpointOnExitWorld) {
            // getFrom() is the world left; at this point player.getWorld() is already the new
            // world.
            PlayerCheckpointRepository.deleteWorldCheckpointData(player.getUniqueId(), event.getFrom().getName());
        }
        // Only TRUE teleports; FALSE skips it, but the deletion above has still run.
        if (getBackToCheckpointOnChangeWorld != GetBackToCheckpointOnChangeWorld.TRUE) {
            return;
        }
        // Search the world the player has just arrived in.
        Location checkpoint = findLastCheckpoint(player.getUniqueId(), player.getWorld());
        if (checkpoint != null) {
            // With no checkpoint there, the player stays where the world change put them.
            player.teleport(checkpoint);
        }
    }

    /**
     * Reads the player's checkpoint row of this world. When several rows exist, the last one
     * written wins; of its two checkpoints, the one reached last is taken.
     */
    private static Location findLastCheckpoint(UUID playerUUID, World world) {
        // Every checkpoint row is loaded and filtered in memory. Rows match on the UUID string and
        // the world name.
        return PlayerCheckpointRepository.findAll().stream()
                .filter(entity -> playerUUID.toString().equals(entity.getPlayerUUID()) && world.getName().equals(entity.getWorld()))
                .map(PlayerCheckpointMapper::toPlayerCheckpoint)
                .map(CheckpointPlayerChangedWorldEventListener::lastReached)
                .filter(Objects::nonNull)
                .reduce((first, second) -> second)
                .orElse(null);
    }

    /**
     * The victory flag decides which of the two stored locations counts as the last one reached.
     */
    private static Location lastReached(PlayerCheckpoint checkpoint) {
        return checkpoint.isLastCheckpointReachedAVictoryCheckpoint()
                ? checkpoint.getLastVictoryCheckpointReached()
                : checkpoint.getLastCheckpointReached();
    }
}
