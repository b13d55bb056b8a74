/*
 * Mutable storage row for a player's checkpoints in one world, holding the player UUID and world
 * name as strings and two sets of position and orientation. The plain fields are one regular
 * checkpoint, and the v-prefixed fields are one victory checkpoint. LEPlayers reads every row with
 * PlayerCheckpointRepository.findAll, drops rows whose world is unloaded or differs from the world
 * being loaded, and turns the rest into PlayerCheckpoint objects with PlayerCheckpointMapper.
 */
package eu.jaltano.player.checkpoint.entity;

public class PlayerCheckpointEntity {
    /**
     * Name of the table these rows are stored in.
     */
    public static final String TABLE_NAME = "playersworldcheckpoints";

    /**
     * Kept as text; LEPlayers and the mappers turn it into a UUID when the row is read.
     */
    private String playerUUID;

    private String world;

    private boolean isLastCheckpointReachedAVictoryCheckpoint;

    /**
     * Coordinates are doubles, while pitch and yaw are floats, the same types that a Bukkit
     * Location uses for them.
     */
    private double checkpointX;
    private double checkpointY;
    private double checkpointZ;
    private float checkpointPitch;
    private float checkpointYaw;

    /**
     * Mirror of the checkpoint fields, used for the victory location. Being primitives, any field
     * that is never set reads as 0.
     */
    private double vcheckpointX;
    private double vcheckpointY;
    private double vcheckpointZ;
    private float vcheckpointPitch;
    private float vcheckpointYaw;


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

    public boolean isLastCheckpointReachedAVictoryCheckpoint() {
        return isLastCheckpointReachedAVictoryCheckpoint;
    }

    /**
     * The setter drops the "is" prefix that the field and getter use.
     */
    public void setLastCheckpointReachedAVictoryCheckpoint(boolean lastCheckpointReachedAVictoryCheckpoint) {
        isLastCheckpointReachedAVictoryCheckpoint = lastCheckpointReachedAVictoryCheckpoint;
    }

    public double getCheckpointX() {
        return checkpointX;
    }

    public void setCheckpointX(double checkpointX) {
        this.checkpointX = checkpointX;
    }

    public double getCheckpointY() {
        return checkpointY;
    }

    public void setCheckpointY(double checkpointY) {
        this.checkpointY = checkpointY;
    }

    public double getCheckpointZ() {
        return checkpointZ;
    }

    public void setCheckpointZ(double checkpointZ) {
        this.checkpointZ = checkpointZ;
    }

    public float getCheckpointPitch() {
        return checkpointPitch;
    }

    public void setCheckpointPitch(float checkpointPitch) {
        this.checkpointPitch = checkpointPitch;
    }

    public float getCheckpointYaw() {
        return checkpointYaw;
    }

    public void setCheckpointYaw(float checkpointYaw) {
        this.checkpointYaw = checkpointYaw;
    }

    public double getVcheckpointX() {
        return vcheckpointX;
    }

    public void setVcheckpointX(double vcheckpointX) {
        this.vcheckpointX = vcheckpointX;
    }

    public double getVcheckpointY() {
        return vcheckpointY;
    }

    public void setVcheckpointY(double vcheckpointY) {
        this.vcheckpointY = vcheckpointY;
    }

    public double getVcheckpointZ() {
        return vcheckpointZ;
    }

    public void setVcheckpointZ(double vcheckpointZ) {
        this.vcheckpointZ = vcheckpointZ;
    }

    public float getVcheckpointPitch() {
        return vcheckpointPitch;
    }

    public void setVcheckpointPitch(float vcheckpointPitch) {
        this.vcheckpointPitch = vcheckpointPitch;
    }

    public float getVcheckpointYaw() {
        return vcheckpointYaw;
    }

    public void setVcheckpointYaw(float vcheckpointYaw) {
        this.vcheckpointYaw = vcheckpointYaw;
    }
}
