package eu.jaltano.area.schematic;

import java.util.List;

/**
 * A component as kept in a schematic: its type, its position relative to the schematic's origin
 * and its settings, filled by ComponentSchematicMapper. Links to other components are kept both
 * as component ids and as local indexes in the schematic (see ComponentCrossReferenceService);
 * ids default to -1 and indexes to null.
 */
public class ComponentSchematic {

    /**
     * Component type, as the name of its ComponentType constant.
     */
    private String type;

    /**
     * Position relative to the schematic's origin.
     */
    private double locDiffX;
    private double locDiffY;
    private double locDiffZ;

    /**
     * Rotation of an armor-stand component, in radians.
     */
    private double rotationX;
    private double rotationY;

    /**
     * Face of the block the component stands on, as the name of its ComponentFace constant.
     */
    private String face;

    /**
     * Shared slots, read by type: the mode is a detection mode, sphere mode, mirror support mode or
     * leaderboard scope; min is a range bound, mirror count, key count or gravity strength; max is
     * a range bound or the leaderboard size.
     */
    private String mode;
    /**
     * Which meaning applies depends only on type, so min and max must be read with the type in
     * hand; nothing here records which meaning was written.
     */
    private int min;
    private int max;

    /**
     * Colour as its LasersColor number; 16 means no colour.
     */
    private int color = 16;

    /**
     * Music block settings.
     */
    private String songFileName;
    private boolean loop;
    private boolean stopOnExit;

    /**
     * Light level of a light-emitting component.
     */
    private int lightLevel;

    /**
     * Block material name and block data string of a block component.
     */
    private String material;
    /**
     * Kept as a string, so it is only checked when something parses it back into block data.
     */
    private String blockData;

    /**
     * Whether a laser receiver lets lasers pass through.
     */
    private boolean letPassLasers;

    /**
     * Serialized content of a mirror chest.
     */
    private String mirrorChestContent;

    /**
     * Whether players activate a cube pressure plate.
     */
    private boolean activableByPlayers;

    /**
     * Cube distributor: CubeType ordinal and serialized cube colour.
     */
    private int cubeType;
    /**
     * Stored as an ordinal, so reordering the CubeType constants changes what existing files mean.
     */
    private String cubeConfig;

    /**
     * Extent of an elevator cage or an emancipation grid.
     */
    private double vectorX;
    private double vectorY;
    private double vectorZ;

    /**
     * Elevator floors, as heights above the ground floor.
     */
    private List<Integer> elevatorFloorYOffsets;

    /**
     * Emancipation grid settings.
     */
    private boolean destroyCubes;
    private boolean destroyPortals;
    private boolean death;
    private boolean teleportToAreaSpawn;

    /**
     * Leaderboard criteria name and target area id (-1 when unlinked).
     */
    private String leaderboardCriteria;
    /**
     * The leaderboard link is kept by area id only; unlike the component links below, it has no
     * local index.
     */
    private int leaderboardTargetAreaId = -1;

    /**
     * Detection debounce counters, in ticks.
     */
    private int minConditionMetTicks;
    private int minStateHoldTicks;

    /**
     * Scheduled actions of the component.
     */
    private List<ScheduledActionSchematic> scheduledActions;

    /**
     * Index of the component in the schematic, null until the cross-references are captured.
     */
    private Integer schematicLocalIndex;

    /**
     * Id of the area the component was copied from, -1 if unknown.
     */
    private int sourceAreaId = -1;

    /**
     * Activable component targeted by a detection component: id (-1 for none), local index (null
     * when not copied) and inversion (null when not captured).
     */
    private int targetActivableComponentId = -1;
    /**
     * Kept side by side: the id names the component where the copy was taken, the local index its
     * place in this schematic.
     */
    private Integer targetActivableLocalIndex;
    /**
     * Boxed so that null, for not captured, stays apart from false; unboxing it without a null
     * check throws NullPointerException.
     */
    private Boolean targetActivableInverted;

    /**
     * Laser senders linked to a laser solidifier: ids and local indexes of those copied.
     */
    private List<Integer> targetSenderComponentIds;
    /**
     * Two separate lists; nothing here ties their lengths or positions together.
     */
    private List<Integer> targetSenderLocalIndices;

    /**
     * Elevator of a call button: id (-1 for none) and local index.
     */
    private int elevatorComponentId = -1;
    /**
     * For every local index here, null means no linked component in the schematic, and 0 is an
     * index like any other.
     */
    private Integer elevatorLocalIndex;

    /**
     * Lock of a key chest: id (-1 for none), area id and local index.
     */
    private int lockComponentId = -1;
    private int lockAreaId = -1;
    private Integer lockLocalIndex;

    /**
     * Distributor of a cube creation button: id (-1 for none) and local index.
     */
    private int distributorComponentId = -1;
    private Integer distributorLocalIndex;

    public String getType() {
        return type;
    }

    /**
     * Any string is accepted; a name that matches no ComponentType constant is not caught here.
     */
    public void setType(String type) {
        this.type = type;
    }

    public double getLocDiffX() {
        return locDiffX;
    }

    public void setLocDiffX(double locDiffX) {
        this.locDiffX = locDiffX;
    }

    public double getLocDiffY() {
        return locDiffY;
    }

    public void setLocDiffY(double locDiffY) {
        this.locDiffY = locDiffY;
    }

    public double getLocDiffZ() {
        return locDiffZ;
    }

    public void setLocDiffZ(double locDiffZ) {
        this.locDiffZ = locDiffZ;
    }

    public double getRotationX() {
        return rotationX;
    }

    public void setRotationX(double rotationX) {
        this.rotationX = rotationX;
    }

    public double getRotationY() {
        return rotationY;
    }

    public void setRotationY(double rotationY) {
        this.rotationY = rotationY;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Stored as given; whether the string fits the slot's meaning for this type is not checked
     * here.
     */
    public void setMode(String mode) {
        this.mode = mode;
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

    /**
     * Any int is accepted; only the LasersColor numbering gives it meaning, with 16 for no colour.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public String getSongFileName() {
        return songFileName;
    }

    public void setSongFileName(String songFileName) {
        this.songFileName = songFileName;
    }

    public boolean getLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean getStopOnExit() {
        return stopOnExit;
    }

    public void setStopOnExit(boolean stopOnExit) {
        this.stopOnExit = stopOnExit;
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

    public boolean getLetPassLasers() {
        return letPassLasers;
    }

    public void setLetPassLasers(boolean letPassLasers) {
        this.letPassLasers = letPassLasers;
    }

    public String getMirrorChestContent() {
        return mirrorChestContent;
    }

    public void setMirrorChestContent(String mirrorChestContent) {
        this.mirrorChestContent = mirrorChestContent;
    }

    public boolean isActivableByPlayers() {
        return activableByPlayers;
    }

    public void setActivableByPlayers(boolean activableByPlayers) {
        this.activableByPlayers = activableByPlayers;
    }

    public int getCubeType() {
        return cubeType;
    }

    /**
     * No range check: a number outside the CubeType ordinals is stored as is.
     */
    public void setCubeType(int cubeType) {
        this.cubeType = cubeType;
    }

    public String getCubeConfig() {
        return cubeConfig;
    }

    public void setCubeConfig(String cubeConfig) {
        this.cubeConfig = cubeConfig;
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

    /**
     * Null when never set, not empty.
     */
    public List<Integer> getElevatorFloorYOffsets() {
        return elevatorFloorYOffsets;
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show through; the
     * same holds for every list setter here.
     */
    public void setElevatorFloorYOffsets(List<Integer> elevatorFloorYOffsets) {
        this.elevatorFloorYOffsets = elevatorFloorYOffsets;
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

    public String getLeaderboardCriteria() {
        return leaderboardCriteria;
    }

    public void setLeaderboardCriteria(String leaderboardCriteria) {
        this.leaderboardCriteria = leaderboardCriteria;
    }

    public int getLeaderboardTargetAreaId() {
        return leaderboardTargetAreaId;
    }

    public void setLeaderboardTargetAreaId(int leaderboardTargetAreaId) {
        this.leaderboardTargetAreaId = leaderboardTargetAreaId;
    }

    public int getMinConditionMetTicks() {
        return minConditionMetTicks;
    }

    public void setMinConditionMetTicks(int minConditionMetTicks) {
        this.minConditionMetTicks = minConditionMetTicks;
    }

    public int getMinStateHoldTicks() {
        return minStateHoldTicks;
    }

    public void setMinStateHoldTicks(int minStateHoldTicks) {
        this.minStateHoldTicks = minStateHoldTicks;
    }

    /**
     * Null when never set; a component with no actions may hold either null or an empty list.
     */
    public List<ScheduledActionSchematic> getScheduledActions() {
        return scheduledActions;
    }

    public void setScheduledActions(List<ScheduledActionSchematic> scheduledActions) {
        this.scheduledActions = scheduledActions;
    }

    public Integer getSchematicLocalIndex() {
        return schematicLocalIndex;
    }

    public void setSchematicLocalIndex(Integer schematicLocalIndex) {
        this.schematicLocalIndex = schematicLocalIndex;
    }

    public int getSourceAreaId() {
        return sourceAreaId;
    }

    public void setSourceAreaId(int sourceAreaId) {
        this.sourceAreaId = sourceAreaId;
    }

    public int getTargetActivableComponentId() {
        return targetActivableComponentId;
    }

    public void setTargetActivableComponentId(int targetActivableComponentId) {
        this.targetActivableComponentId = targetActivableComponentId;
    }

    public Integer getTargetActivableLocalIndex() {
        return targetActivableLocalIndex;
    }

    public void setTargetActivableLocalIndex(Integer targetActivableLocalIndex) {
        this.targetActivableLocalIndex = targetActivableLocalIndex;
    }

    public Boolean getTargetActivableInverted() {
        return targetActivableInverted;
    }

    public void setTargetActivableInverted(Boolean targetActivableInverted) {
        this.targetActivableInverted = targetActivableInverted;
    }

    /**
     * Null when never set, which differs from an empty list of senders.
     */
    public List<Integer> getTargetSenderComponentIds() {
        return targetSenderComponentIds;
    }

    public void setTargetSenderComponentIds(List<Integer> targetSenderComponentIds) {
        this.targetSenderComponentIds = targetSenderComponentIds;
    }

    public List<Integer> getTargetSenderLocalIndices() {
        return targetSenderLocalIndices;
    }

    public void setTargetSenderLocalIndices(List<Integer> targetSenderLocalIndices) {
        this.targetSenderLocalIndices = targetSenderLocalIndices;
    }

    public int getElevatorComponentId() {
        return elevatorComponentId;
    }

    public void setElevatorComponentId(int elevatorComponentId) {
        this.elevatorComponentId = elevatorComponentId;
    }

    public Integer getElevatorLocalIndex() {
        return elevatorLocalIndex;
    }

    public void setElevatorLocalIndex(Integer elevatorLocalIndex) {
        this.elevatorLocalIndex = elevatorLocalIndex;
    }

    public int getLockComponentId() {
        return lockComponentId;
    }

    public void setLockComponentId(int lockComponentId) {
        this.lockComponentId = lockComponentId;
    }

    public void setLockAreaId(int lockAreaId) {
        this.lockAreaId = lockAreaId;
    }

    public Integer getLockLocalIndex() {
        return lockLocalIndex;
    }

    public void setLockLocalIndex(Integer lockLocalIndex) {
        this.lockLocalIndex = lockLocalIndex;
    }

    public int getDistributorComponentId() {
        return distributorComponentId;
    }

    public void setDistributorComponentId(int distributorComponentId) {
        this.distributorComponentId = distributorComponentId;
    }

    public Integer getDistributorLocalIndex() {
        return distributorLocalIndex;
    }

    public void setDistributorLocalIndex(Integer distributorLocalIndex) {
        this.distributorLocalIndex = distributorLocalIndex;
    }
}
