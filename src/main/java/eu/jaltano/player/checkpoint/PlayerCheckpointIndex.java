/*
 * Links a player to a main world and a victory world, with a flag for which of them holds the last
 * checkpoint reached. LEPlayers builds it with PlayerCheckpointIndexMapper only from rows whose
 * two worlds are both loaded, then passes it to LEPlayer.setCheckpointsFromDB.
 */
package eu.jaltano.player.checkpoint;

import java.util.UUID;

import org.bukkit.World;

public class PlayerCheckpointIndex {
    private final UUID playerUUID;
    /**
     * Holds loaded World objects, whereas PlayerCheckpoint keeps only a world name.
     */
    private final World world;
    private final World victoryWorld;
    private final boolean isLastCheckpointReachedAVictoryCheckpoint;

    public PlayerCheckpointIndex(UUID playerUUID, World world, World victoryWorld, boolean isLastCheckpointReachedAVictoryCheckpoint) {
        this.playerUUID = playerUUID;
        this.world = world;
        this.victoryWorld = victoryWorld;
        this.isLastCheckpointReachedAVictoryCheckpoint = isLastCheckpointReachedAVictoryCheckpoint;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public World getWorld() {
        return world;
    }

    public World getVictoryWorld() {
        return victoryWorld;
    }

    public boolean isLastCheckpointReachedAVictoryCheckpoint() {
        return isLastCheckpointReachedAVictoryCheckpoint;
    }
}
