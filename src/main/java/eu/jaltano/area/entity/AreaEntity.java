package eu.jaltano.area.entity;

import eu.jaltano.component.entity.ComponentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of the area table, with the victory areas and components attached to it when loaded.
 */
public class AreaEntity extends ABoxEntity {

    /** Id of the area, null before the row is created */
    private Integer id;
    /** Name of the area's world */
    private String world;
    /** Whether mirrors may turn vertically */
    private boolean vrotation;
    /** Whether mirrors may turn horizontally */
    private boolean hrotation;
    /** Whether concentrators may turn vertically */
    private boolean cvrotation;
    /** Whether concentrators may turn horizontally */
    private boolean chrotation;
    /** Whether laser senders may turn vertically */
    private boolean lsvrotation;
    /** Whether laser senders may turn horizontally */
    private boolean lshrotation;
    /** Whether laser receivers may turn vertically */
    private boolean lrvrotation;
    /** Whether laser receivers may turn horizontally */
    private boolean lrhrotation;
    /** Whether attraction and repulsion spheres may be resized */
    private boolean arspheresizing;
    /** Whether players may ask for component information */
    private boolean componentInfoEnabled;
    /** X of the checkpoint (0 with the other four values for none) */
    private double checkpointX;
    /** Y of the checkpoint */
    private double checkpointY;
    /** Z of the checkpoint */
    private double checkpointZ;
    /** Pitch of the checkpoint */
    private float checkpointPitch;
    /** Yaw of the checkpoint */
    private float checkpointYaw;
    /** Name of the victory detection mode */
    private String mode;
    /** Lowest count that wins */
    private int minRange;
    /** Highest count that wins */
    private int maxRange;
    /** Id of the component whose state wins, -1 for none */
    private int targetActivableComponentId;
    /** Whether the target component wins when deactivated */
    private boolean targetActivableInverted;
    /** Victory checks the conditions must hold for */
    private int minConditionMetTicks;
    /** Ticks a victory state is kept before it may flip */
    private int minStateHoldTicks;
    /** Victory area boxes of the area */
    private List<VictoryAreaEntity> victoryAreas = new ArrayList<>();
    /** Component rows of the area */
    private final List<ComponentEntity> components = new ArrayList<>();

    /**
     * @return id of the area, null before the row is created
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id id of the area, null before the row is created
     */
    public void setId(Integer id) {
        // Integer rather than int, so a row not yet created can be told apart by null instead of
        // by a reserved number.
        this.id = id;
    }

    /**
     * @return name of the area's world
     */
    public String getWorld() {
        return world;
    }

    /**
     * @param world name of the area's world
     */
    public void setWorld(String world) {
        // Null until set. Only the world's name is kept, so resolving it to a loaded world happens
        // elsewhere.
        this.world = world;
    }

    /**
     * @return whether mirrors may turn vertically
     */
    public boolean isVrotation() {
        // All permission flags default to false. A new area therefore allows no rotation, no
        // sphere resizing and no component information until each flag is set.
        return vrotation;
    }

    /**
     * @param vrotation whether mirrors may turn vertically
     */
    public void setVrotation(boolean vrotation) {
        this.vrotation = vrotation;
    }

    /**
     * @return whether mirrors may turn horizontally
     */
    public boolean isHrotation() {
        return hrotation;
    }

    /**
     * @param hrotation whether mirrors may turn horizontally
     */
    public void setHrotation(boolean hrotation) {
        this.hrotation = hrotation;
    }

    /**
     * @return whether concentrators may turn vertically
     */
    public boolean isCvrotation() {
        return cvrotation;
    }

    /**
     * @param cvrotation whether concentrators may turn vertically
     */
    public void setCvrotation(boolean cvrotation) {
        this.cvrotation = cvrotation;
    }

    /**
     * @return whether concentrators may turn horizontally
     */
    public boolean isChrotation() {
        return chrotation;
    }

    /**
     * @param chrotation whether concentrators may turn horizontally
     */
    public void setChrotation(boolean chrotation) {
        this.chrotation = chrotation;
    }

    /**
     * @return whether laser senders may turn vertically
     */
    public boolean isLsvrotation() {
        return lsvrotation;
    }

    /**
     * @param lsvrotation whether laser senders may turn vertically
     */
    public void setLsvrotation(boolean lsvrotation) {
        this.lsvrotation = lsvrotation;
    }

    /**
     * @return whether laser senders may turn horizontally
     */
    public boolean isLshrotation() {
        return lshrotation;
    }

    /**
     * @param lshrotation whether laser senders may turn horizontally
     */
    public void setLshrotation(boolean lshrotation) {
        this.lshrotation = lshrotation;
    }

    /**
     * @return whether laser receivers may turn vertically
     */
    public boolean isLrvrotation() {
        return lrvrotation;
    }

    /**
     * @param lrvrotation whether laser receivers may turn vertically
     */
    public void setLrvrotation(boolean lrvrotation) {
        this.lrvrotation = lrvrotation;
    }

    /**
     * @return whether laser receivers may turn horizontally
     */
    public boolean isLrhrotation() {
        return lrhrotation;
    }

    /**
     * @param lrhrotation whether laser receivers may turn horizontally
     */
    public void setLrhrotation(boolean lrhrotation) {
        this.lrhrotation = lrhrotation;
    }

    /**
     * @return whether attraction and repulsion spheres may be resized
     */
    public boolean isArspheresizing() {
        return arspheresizing;
    }

    /**
     * @param arspheresizing whether attraction and repulsion spheres may be resized
     */
    public void setArspheresizing(boolean arspheresizing) {
        this.arspheresizing = arspheresizing;
    }

    /**
     * @return whether players may ask for component information
     */
    public boolean isComponentInfoEnabled() {
        return componentInfoEnabled;
    }

    /**
     * @param componentInfoEnabled whether players may ask for component information
     */
    public void setComponentInfoEnabled(boolean componentInfoEnabled) {
        this.componentInfoEnabled = componentInfoEnabled;
    }

    /**
     * @return x of the checkpoint (0 with the other four values for none)
     */
    public double getCheckpointX() {
        // A fresh entity has all five checkpoint values at 0, so it reads as having no checkpoint
        // until they are set. A real checkpoint at the origin with zero pitch and yaw cannot be
        // told apart from none.
        return checkpointX;
    }

    /**
     * @param checkpointX x of the checkpoint (0 with the other four values for none)
     */
    public void setCheckpointX(double checkpointX) {
        this.checkpointX = checkpointX;
    }

    /**
     * @return y of the checkpoint
     */
    public double getCheckpointY() {
        return checkpointY;
    }

    /**
     * @param checkpointY y of the checkpoint
     */
    public void setCheckpointY(double checkpointY) {
        this.checkpointY = checkpointY;
    }

    /**
     * @return z of the checkpoint
     */
    public double getCheckpointZ() {
        return checkpointZ;
    }

    /**
     * @param checkpointZ z of the checkpoint
     */
    public void setCheckpointZ(double checkpointZ) {
        this.checkpointZ = checkpointZ;
    }

    /**
     * @return pitch of the checkpoint
     */
    public float getCheckpointPitch() {
        return checkpointPitch;
    }

    /**
     * @param checkpointPitch pitch of the checkpoint
     */
    public void setCheckpointPitch(float checkpointPitch) {
        this.checkpointPitch = checkpointPitch;
    }

    /**
     * @return yaw of the checkpoint
     */
    public float getCheckpointYaw() {
        return checkpointYaw;
    }

    /**
     * @param checkpointYaw yaw of the checkpoint
     */
    public void setCheckpointYaw(float checkpointYaw) {
        this.checkpointYaw = checkpointYaw;
    }

    /**
     * @return name of the victory detection mode
     */
    public String getMode() {
        return mode;
    }

    /**
     * @param mode name of the victory detection mode
     */
    public void setMode(String mode) {
        // Null until set. Nothing here checks that the name matches a known victory detection
        // mode.
        this.mode = mode;
    }

    /**
     * @return lowest count that wins
     */
    public int getMinRange() {
        return minRange;
    }

    /**
     * @param minRange lowest count that wins
     */
    public void setMinRange(int minRange) {
        // Stored as given. Nothing here checks that minRange stays at or below maxRange, and both
        // are 0 until set.
        this.minRange = minRange;
    }

    /**
     * @return highest count that wins
     */
    public int getMaxRange() {
        return maxRange;
    }

    /**
     * @param maxRange highest count that wins
     */
    public void setMaxRange(int maxRange) {
        this.maxRange = maxRange;
    }

    /**
     * @return id of the component whose state wins, -1 for none
     */
    public int getTargetActivableComponentId() {
        return targetActivableComponentId;
    }

    /**
     * @param targetActivableComponentId id of the component whose state wins, -1 for none
     */
    public void setTargetActivableComponentId(int targetActivableComponentId) {
        // A new entity holds 0 here, not -1, because the field has no initial value. A loader that
        // never calls this setter leaves the area pointing at component id 0 rather than at none.
        this.targetActivableComponentId = targetActivableComponentId;
    }

    /**
     * @return whether the target component wins when deactivated
     */
    public boolean isTargetActivableInverted() {
        return targetActivableInverted;
    }

    /**
     * @param targetActivableInverted whether the target component wins when deactivated
     */
    public void setTargetActivableInverted(boolean targetActivableInverted) {
        this.targetActivableInverted = targetActivableInverted;
    }

    /**
     * @return victory checks the conditions must hold for
     */
    public int getMinConditionMetTicks() {
        return minConditionMetTicks;
    }

    /**
     * @param minConditionMetTicks victory checks the conditions must hold for
     */
    public void setMinConditionMetTicks(int minConditionMetTicks) {
        // Stored as given. Nothing here rejects zero or negative counts, and the value is 0 until
        // set.
        this.minConditionMetTicks = minConditionMetTicks;
    }

    /**
     * @return ticks a victory state is kept before it may flip
     */
    public int getMinStateHoldTicks() {
        return minStateHoldTicks;
    }

    /**
     * @param minStateHoldTicks ticks a victory state is kept before it may flip
     */
    public void setMinStateHoldTicks(int minStateHoldTicks) {
        // Stored as given. Like the condition count, this is 0 until set and is not checked for
        // sign.
        this.minStateHoldTicks = minStateHoldTicks;
    }

    /**
     * @return victory area boxes of the area
     */
    public List<VictoryAreaEntity> getVictoryAreas() {
        // Returns the live list, not a copy. Adding to or removing from it changes this entity's
        // victory areas directly, until setVictoryAreas swaps in another list.
        return victoryAreas;
    }

    /**
     * @param victoryAreas victory area boxes of the area
     */
    public void setVictoryAreas(List<VictoryAreaEntity> victoryAreas) {
        // Keeps the given list itself rather than a copy, so later changes the caller makes to
        // that list show up here. Passing null makes getVictoryAreas return null.
        this.victoryAreas = victoryAreas;
    }

    /**
     * @return component rows of the area
     */
    public List<ComponentEntity> getComponents() {
        // The list is final and has no setter, so it is never null. Components are attached by
        // adding to the list returned here, and every caller sees the same live list.
        return components;
    }
}
