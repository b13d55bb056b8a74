package eu.jaltano.multilevelrace.entity;

/**
 * Row shape for {@code multi_level_race_build_placement}: a block box a build occupies, either a
 * pasted level area or a block region such as a SAS door.
 */
public class RaceBuildPlacementEntity {
    /**
     * Stays null until the row has been stored and given an id.
     */
    private Integer id;
    /**
     * Id of the owning build; every row of one build shares it.
     */
    private int buildId;
    /**
     * A {@code PlacementType} name: AREA or BLOCK_REGION.
     */
    private String type;
    /**
     * A {@code PlacementSubtype} name for a BLOCK_REGION row, null for an AREA row.
     */
    private String subtype;
    /**
     * Null for a region that belongs to no copy, such as the spawn structure.
     */
    private Integer copyIndex;
    /**
     * UUID of the world, as text.
     */
    private String world;
    /**
     * Corners of the box, inclusive, stored as given (not necessarily ordered).
     */
    private int x1;
    private int y1;
    private int z1;
    /**
     * Turn a row back into a box with Footprint.of, which orders the corners. The Footprint
     * constructor rejects corners that are out of order.
     */
    private int x2;
    private int y2;
    private int z2;
    /**
     * Id of the pasted area for an AREA row, null for a BLOCK_REGION row.
     */
    private Integer areaId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getBuildId() {
        return buildId;
    }

    public void setBuildId(int buildId) {
        this.buildId = buildId;
    }

    public String getType() {
        return type;
    }

    /**
     * Plain text, not checked against the PlacementType names here.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * Null for a region that belongs to no copy; unboxing it to int then throws
     * NullPointerException.
     */
    public Integer getCopyIndex() {
        return copyIndex;
    }

    /**
     * Takes an Integer so a shared region can be stored with null.
     */
    public void setCopyIndex(Integer copyIndex) {
        this.copyIndex = copyIndex;
    }

    public String getWorld() {
        return world;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    public int getX1() {
        return x1;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public int getY1() {
        return y1;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public int getZ1() {
        return z1;
    }

    public void setZ1(int z1) {
        this.z1 = z1;
    }

    public int getX2() {
        return x2;
    }

    public void setX2(int x2) {
        this.x2 = x2;
    }

    public int getY2() {
        return y2;
    }

    public void setY2(int y2) {
        this.y2 = y2;
    }

    public int getZ2() {
        return z2;
    }

    public void setZ2(int z2) {
        this.z2 = z2;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }
}
