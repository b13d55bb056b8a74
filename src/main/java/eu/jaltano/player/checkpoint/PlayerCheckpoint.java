/*
 * Holds one player's checkpoint state in a single world: the last checkpoint location, the last
 * victory checkpoint location, and a flag telling which of the two was reached last. LEPlayers
 * hands instances built by PlayerCheckpointMapper from stored rows to
 * LEPlayer.setWorldCheckpointsFromDB, one per row whose world is loaded.
 */
package eu.jaltano.player.checkpoint;

import java.util.UUID;

import org.bukkit.Location;

public class PlayerCheckpoint {
    private final UUID playerUUID;
    private final String worldName;
    private final Location lastCheckpointReached;
    private final Location lastVictoryCheckpointReached;
    private final boolean isLastCheckpointReachedAVictoryCheckpoint;

    /**
     * All fields are final and there are no setters, so an instance never changes once built; the
     * Location objects are stored as given, not copied.
     */
    public PlayerCheckpoint(UUID playerUUID,
                            String worldName,
                            Location lastCheckpointReached,
                            Location lastVictoryCheckpointReached,
                            boolean isLastCheckpointReachedAVictoryCheckpoint) {
        this.playerUUID = playerUUID;
        this.worldName = worldName;
        this.lastCheckpointReached = lastCheckpointReached;
        this.lastVictoryCheckpointReached = lastVictoryCheckpointReached;
        this.isLastCheckpointReachedAVictoryCheckpoint = isLastCheckpointReachedAVictoryCheckpoint;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getWorldName() {
        return worldName;
    }

    public Location getLastCheckpointReached() {
        return lastCheckpointReached;
    }

    public Location getLastVictoryCheckpointReached() {
        return lastVictoryCheckpointReached;
    }

    public boolean isLastCheckpointReachedAVictoryCheckpoint() {
        return isLastCheckpointReachedAVictoryCheckpoint;
    }
}
