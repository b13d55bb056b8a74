/*
 * Carries one row of the component table as a plain mutable bean, with one private field plus a
 * getter and setter per column and no check or conversion of any value. Some columns, such as the
 * byte array and the cube type number, are filled only for the types that use them. The scheduled
 * actions are the only member with logic: their setter copies the given list and sorts it, so
 * readers get the rows in position order without sorting again.
 */
package eu.jaltano.component.entity;

import eu.jaltano.component.scheduledactions.entity.ScheduledActionEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Row holder for the component table. Each component type uses only some of the columns; min, max,
 * mode and locations are shared by several types (see ComponentMapper).
 */
public class ComponentEntity {

    /**
     * A field nobody sets keeps its Java default: 0 for numbers, false for flags and null for
     * strings and the byte array. A row built for a type that ignores a column therefore still
     * carries that default.
     */
    private int id;
    private int areaId;
    private String type;
    private double x;
    private double y;
    private double z;
    private String face;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private int min;
    private int max;
    private int color;
    private String songFileName;
    private boolean loopMode;
    private boolean stopOnExit;
    /**
     * The mode is stored as plain text. This class never checks that it names a DetectionMode; any
     * such matching is done by whatever code reads the field.
     */
    private String mode;
    private int correspondingComponentAreaId;
    private int correspondingComponentId;
    private double vectorX;
    private double vectorY;
    private double vectorZ;
    private String locations;
    private int lightLevel;
    /**
     * Material and block data are kept as text, unlike the Material and BlockData objects the
     * winner blocks hold. AppearingWinnerBlock's loading constructor accepts a null material and
     * then uses the material of the captured block data, or stone when that is null too.
     */
    private String material;
    private String blockData;
    private boolean letPassLaser;
    private String leaderboardCriteria;
    private int targetActivableComponentId;
    private boolean targetActivableInverted;
    private int minStateHoldTicks;
    private int minConditionMetTicks;
    /**
     * Null until set. Elevator's loading constructor takes a byte array of this kind and, when
     * given null, reads the cage blocks from the world where the cage stands instead of decoding a
     * snapshot.
     */
    private byte[] cageSnapshot;
    /**
     * CubeType is stored by its ordinal, and CubeType.fromOrdinal turns 0 into STANDARD, 1 into
     * CONCENTRATOR and 2 into SENDER. Any value outside 0 to 2, such as 3 or -1, also comes back
     * as STANDARD, as does the default 0.
     */
    private int cubeType;
    private boolean activableByPlayers;
    private boolean destroyCubes;
    private boolean destroyPortals;
    private boolean death;
    private boolean teleportToAreaSpawn;
    private String cubeConfig;
    /**
     * The rows of the scheduledactions table for this component, in position order.
     */
    private List<ScheduledActionEntity> scheduledActions = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        this.rotationX = rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSongFileName() {
        return songFileName;
    }

    public void setSongFileName(String songFileName) {
        this.songFileName = songFileName;
    }

    public boolean isLoopMode() {
        return loopMode;
    }

    public void setLoopMode(boolean loopMode) {
        this.loopMode = loopMode;
    }

    public boolean isStopOnExit() {
        return stopOnExit;
    }

    public void setStopOnExit(boolean stopOnExit) {
        this.stopOnExit = stopOnExit;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getCorrespondingComponentAreaId() {
        return correspondingComponentAreaId;
    }

    public void setCorrespondingComponentAreaId(int correspondingComponentAreaId) {
        this.correspondingComponentAreaId = correspondingComponentAreaId;
    }

    public int getCorrespondingComponentId() {
        return correspondingComponentId;
    }

    public void setCorrespondingComponentId(int correspondingComponentId) {
        this.correspondingComponentId = correspondingComponentId;
    }

    public double getVectorX() {
        return vectorX;
    }

    public void setVectorX(double vectorX) {
        this.vectorX = vectorX;
    }

    public double getVectorY() {
        return vectorY;
    }

    public void setVectorY(double vectorY) {
        this.vectorY = vectorY;
    }

    public double getVectorZ() {
        return vectorZ;
    }

    public void setVectorZ(double vectorZ) {
        this.vectorZ = vectorZ;
    }

    public String getLocations() {
        return locations;
    }

    public void setLocations(String locations) {
        this.locations = locations;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(int lightLevel) {
        this.lightLevel = lightLevel;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getBlockData() {
        return blockData;
    }

    public void setBlockData(String blockData) {
        this.blockData = blockData;
    }

    public boolean getLetPassLaser() {
        return letPassLaser;
    }

    public void setLetPassLaser(boolean letPassLaser) {
        this.letPassLaser = letPassLaser;
    }

    public String getLeaderboardCriteria() {
        return leaderboardCriteria;
    }

    public void setLeaderboardCriteria(String leaderboardCriteria) {
        this.leaderboardCriteria = leaderboardCriteria;
    }

    public int getTargetActivableComponentId() {
        return targetActivableComponentId;
    }

    public void setTargetActivableComponentId(int targetActivableComponentId) {
        this.targetActivableComponentId = targetActivableComponentId;
    }

    public boolean isTargetActivableInverted() {
        return targetActivableInverted;
    }

    public void setTargetActivableInverted(boolean targetActivableInverted) {
        this.targetActivableInverted = targetActivableInverted;
    }

    public int getMinStateHoldTicks() {
        return minStateHoldTicks;
    }

    public void setMinStateHoldTicks(int minStateHoldTicks) {
        this.minStateHoldTicks = minStateHoldTicks;
    }

    public int getMinConditionMetTicks() {
        return minConditionMetTicks;
    }

    public void setMinConditionMetTicks(int minConditionMetTicks) {
        this.minConditionMetTicks = minConditionMetTicks;
    }

    /**
     * Returns the same array that was set, not a copy, so a caller that changes its bytes changes
     * the bytes held by this entity.
     */
    public byte[] getCageSnapshot() {
        return cageSnapshot;
    }

    public void setCageSnapshot(byte[] cageSnapshot) {
        this.cageSnapshot = cageSnapshot;
    }

    public int getCubeType() {
        return cubeType;
    }

    public void setCubeType(int cubeType) {
        this.cubeType = cubeType;
    }

    public boolean isActivableByPlayers() {
        return activableByPlayers;
    }

    public void setActivableByPlayers(boolean activableByPlayers) {
        this.activableByPlayers = activableByPlayers;
    }

    public boolean isDestroyCubes() {
        return destroyCubes;
    }

    public void setDestroyCubes(boolean destroyCubes) {
        this.destroyCubes = destroyCubes;
    }

    public boolean isDestroyPortals() {
        return destroyPortals;
    }

    public void setDestroyPortals(boolean destroyPortals) {
        this.destroyPortals = destroyPortals;
    }

    public boolean isDeath() {
        return death;
    }

    public void setDeath(boolean death) {
        this.death = death;
    }

    public boolean isTeleportToAreaSpawn() {
        return teleportToAreaSpawn;
    }

    public void setTeleportToAreaSpawn(boolean teleportToAreaSpawn) {
        this.teleportToAreaSpawn = teleportToAreaSpawn;
    }

    public String getCubeConfig() {
        return cubeConfig;
    }

    public void setCubeConfig(String cubeConfig) {
        this.cubeConfig = cubeConfig;
    }

    /**
     * Returns the live list: items added through it are kept but are not re-sorted. The list
     * starts empty and the setter always stores a new list, so this never returns null.
     */
    public List<ScheduledActionEntity> getScheduledActions() {
        return scheduledActions;
    }

    /**
     * Keeps a copy sorted by position, since the repository reads the rows in no given order.
     */
    public void setScheduledActions(List<ScheduledActionEntity> scheduledActions) {
        // Copies the argument so that later changes to the caller's list do not reach this entity,
        // and sorting here does not reorder the caller's list. A null argument throws
        // NullPointerException from the ArrayList constructor.
        this.scheduledActions = new ArrayList<>(scheduledActions);
        // List.sort is stable, so rows at positions 3, 1, 2 come out as 1, 2, 3, and two rows with
        // the same position keep the order they were given in.
        this.scheduledActions.sort(Comparator.comparingInt(ScheduledActionEntity::getPosition));
    }
}
