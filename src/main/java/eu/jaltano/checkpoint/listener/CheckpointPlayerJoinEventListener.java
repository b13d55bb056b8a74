package eu.jaltano.checkpoint.listener;

import eu.jaltano.checkpoint.GetBackToCheckpointOnJoin;
import eu.jaltano.player.checkpoint.PlayerCheckpoint;
import eu.jaltano.player.checkpoint.entity.PlayerCheckpointIndexEntity;
import eu.jaltano.player.checkpoint.mapper.PlayerCheckpointMapper;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointIndexRepository;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointRepository;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Teleports a joining player to the last checkpoint the player reached, in whichever world it is.
 * The plugin registers it with the priority set in the config.
 */
public class CheckpointPlayerJoinEventListener implements Listener {

    private final GetBackToCheckpointOnJoin getBackToCheckpointOnJoin;

    /**
     * @param getBackToCheckpointOnJoin whether joining players go back to their checkpoint
     */
    public CheckpointPlayerJoinEventListener(GetBackToCheckpointOnJoin getBackToCheckpointOnJoin) {
        this.getBackToCheckpointOnJoin = getBackToCheckpointOnJoin;
    }

    /**
     * The player's index row tells the world of the last checkpoint and whether it was a victory
     * one; the checkpoint row of that world gives the location. A player without one stays where
     * the server put it.
     */
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        // Only TRUE teleports a joining player.
        if (getBackToCheckpointOnJoin != GetBackToCheckpointOnJoin.TRUE) {
            return;
        }
        Player player = event.getPlayer();
        String playerUUID = player.getUniqueId().toString();
        // If a player has several index rows, the last one returned is used.
        PlayerCheckpointIndexEntity index = PlayerCheckpointIndexRepository.findAll().stream()
                .filter(entity -> playerUUID.equals(entity.getPlayerUUID()))
                .reduce((first, second) -> second)
                .orElse(null);
        if (index == null) {
            return;
        }
        boolean victory = index.isLastCheckpointReachedAVictoryCheckpoint();
        // The victory checkpoint and the plain one may lie in different worlds, so the world to
        // search depends on the flag.
        String worldName = victory ? index.getVworld() : index.getWorld();
        // Objects.equals allows a null world name, which then matches only rows whose world is
        // also null. Rows holding no location, or a location without a world, are dropped.
        Location checkpoint = PlayerCheckpointRepository.findAll().stream()
                .filter(entity -> playerUUID.equals(entity.getPlayerUUID()) && Objects.equals(worldName, entity.getWorld()))
                .map(PlayerCheckpointMapper::toPlayerCheckpoint)
                .map(c -> checkpointOf(c, victory))
                .filter(location -> location != null && location.getWorld() != null)
                .reduce((first, second) -> second)
                .orElse(null);
        if (checkpoint != null) {
            player.teleport(checkpoint);
        }
    }

    /**
     * Picks the same kind of checkpoint that the index row marked as reached last.
     */
    private static Location checkpointOf(PlayerCheckpoint checkpoint, boolean victory) {
        return victory ? checkpoint.getLastVictoryCheckpointReached() : checkpoint.getLastCheckpointReached();
    }
}
