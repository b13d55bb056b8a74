/*
 * Keeps one race build record as private mutable fields, each with a plain getter and setter, and
 * no logic of its own. Callers fill it field by field and read it back. Nothing validates values
 * or ties related fields together, so keeping a world name consistent with its coordinates is up
 * to whoever sets them.
 */
package eu.jaltano.multilevelrace.entity;

public class RaceBuildEntity {
    /**
     * Public constant holding the table name for build records, so code that handles these records
     * can refer to it instead of repeating the literal.
     */
    public static final String TABLE_NAME = "multi_level_race_build";

    /**
     * Boxed, so it stays null until setId is called, while the primitive int fields below start at
     * 0 instead.
     */
    private Integer id;
    private String name;
    private String state;
    /**
     * playersPerCopy, copiesCount and lastRunIndex are primitive ints with no range checks, so
     * zero or negative values are accepted as given.
     */
    private int playersPerCopy;
    private int copiesCount;
    private String lockedBy;
    private int lastRunIndex;
    /**
     * The origin is split into a world name, three Double coordinates and two Float angles. Each
     * is boxed and may be null on its own, and nothing here requires all six to be set together.
     */
    private String originWorld;
    private Double originX;
    private Double originY;
    private Double originZ;
    private Float originYaw;
    private Float originPitch;
    /**
     * The spawn anchor uses the same six-field layout as the origin, and each of its fields may be
     * null independently in the same way.
     */
    private String spawnAnchorWorld;
    private Double spawnAnchorX;
    private Double spawnAnchorY;
    private Double spawnAnchorZ;
    private Float spawnAnchorYaw;
    private Float spawnAnchorPitch;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getPlayersPerCopy() {
        return playersPerCopy;
    }

    public void setPlayersPerCopy(int playersPerCopy) {
        this.playersPerCopy = playersPerCopy;
    }

    public int getCopiesCount() {
        return copiesCount;
    }

    public void setCopiesCount(int copiesCount) {
        this.copiesCount = copiesCount;
    }

    public String getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public int getLastRunIndex() {
        return lastRunIndex;
    }

    public void setLastRunIndex(int lastRunIndex) {
        this.lastRunIndex = lastRunIndex;
    }

    public String getOriginWorld() {
        return originWorld;
    }

    public void setOriginWorld(String originWorld) {
        this.originWorld = originWorld;
    }

    public Double getOriginX() {
        return originX;
    }

    public void setOriginX(Double originX) {
        this.originX = originX;
    }

    public Double getOriginY() {
        return originY;
    }

    public void setOriginY(Double originY) {
        this.originY = originY;
    }

    public Double getOriginZ() {
        return originZ;
    }

    public void setOriginZ(Double originZ) {
        this.originZ = originZ;
    }

    public Float getOriginYaw() {
        return originYaw;
    }

    public void setOriginYaw(Float originYaw) {
        this.originYaw = originYaw;
    }

    public Float getOriginPitch() {
        return originPitch;
    }

    public void setOriginPitch(Float originPitch) {
        this.originPitch = originPitch;
    }

    public String getSpawnAnchorWorld() {
        return spawnAnchorWorld;
    }

    public void setSpawnAnchorWorld(String spawnAnchorWorld) {
        this.spawnAnchorWorld = spawnAnchorWorld;
    }

    public Double getSpawnAnchorX() {
        return spawnAnchorX;
    }

    public void setSpawnAnchorX(Double spawnAnchorX) {
        this.spawnAnchorX = spawnAnchorX;
    }

    public Double getSpawnAnchorY() {
        return spawnAnchorY;
    }

    public void setSpawnAnchorY(Double spawnAnchorY) {
        this.spawnAnchorY = spawnAnchorY;
    }

    public Double getSpawnAnchorZ() {
        return spawnAnchorZ;
    }

    public void setSpawnAnchorZ(Double spawnAnchorZ) {
        this.spawnAnchorZ = spawnAnchorZ;
    }

    public Float getSpawnAnchorYaw() {
        return spawnAnchorYaw;
    }

    public void setSpawnAnchorYaw(Float spawnAnchorYaw) {
        this.spawnAnchorYaw = spawnAnchorYaw;
    }

    public Float getSpawnAnchorPitch() {
        return spawnAnchorPitch;
    }

    public void setSpawnAnchorPitch(Float spawnAnchorPitch) {
        this.spawnAnchorPitch = spawnAnchorPitch;
    }
}
