package eu.jaltano.player.checkpoint.entity;

/**
 * Row of the playerscheckpoints table: for one player, the world of the last checkpoint, the world
 * of the last victory checkpoint, and which of the two was reached last.
 */
public class PlayerCheckpointIndexEntity {

    /**
     * The player's UUID as a string.
     */
    private String playerUUID;
    /**
     * World name of the last checkpoint; empty when none was reached.
     */
    private String world;
    /**
     * World name of the last victory checkpoint; empty when none was reached.
     */
    private String vworld;
    /**
     * True when the victory checkpoint was reached after the other one, which tells which of world
     * and vworld holds the latest.
     */
    private boolean isLastCheckpointReachedAVictoryCheckpoint;

    public String getPlayerUUID() {
        return playerUUID;
    }

    public void setPlayerUUID(String playerUUID) {
        this.playerUUID = playerUUID;
    }

    public String getWorld() {
        return world;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    public String getVworld() {
        return vworld;
    }

    public void setVworld(String vworld) {
        this.vworld = vworld;
    }

    public boolean isLastCheckpointReachedAVictoryCheckpoint() {
        return isLastCheckpointReachedAVictoryCheckpoint;
    }

    public void setLastCheckpointReachedAVictoryCheckpoint(boolean lastCheckpointReachedAVictoryCheckpoint) {
        isLastCheckpointReachedAVictoryCheckpoint = lastCheckpointReachedAVictoryCheckpoint;
    }
}
