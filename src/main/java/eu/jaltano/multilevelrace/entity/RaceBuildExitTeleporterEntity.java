/*
 * Holds one exit-teleporter row in plain mutable fields, with a setter for every column and a
 * getter for all but the id, so a row is filled field by field and read back without any checks.
 */
package eu.jaltano.multilevelrace.entity;

/**
 * Row shape for {@code multi_level_race_exit_teleporter}: the block that ends one level of one
 * copy of a build.
 */
public class RaceBuildExitTeleporterEntity {
    /**
     * Boxed, so it stays null until setId is called, while the int columns start at 0.
     */
    private Integer id;
    private int buildId;
    private int levelOrderIndex;
    private int copyIndex;
    /**
     * UUID of the world, as text.
     */
    private String world;
    /**
     * Whole block coordinates of the single teleporter block in the world above.
     */
    private int x;
    private int y;
    private int z;

    public void setId(Integer id) {
        this.id = id;
    }

    public int getBuildId() {
        return buildId;
    }

    public void setBuildId(int buildId) {
        this.buildId = buildId;
    }

    public int getLevelOrderIndex() {
        return levelOrderIndex;
    }

    public void setLevelOrderIndex(int levelOrderIndex) {
        this.levelOrderIndex = levelOrderIndex;
    }

    public int getCopyIndex() {
        return copyIndex;
    }

    public void setCopyIndex(int copyIndex) {
        this.copyIndex = copyIndex;
    }

    public String getWorld() {
        return world;
    }

    /**
     * Stores the text as given; nothing here checks that it parses as a UUID.
     */
    public void setWorld(String world) {
        this.world = world;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }
}
