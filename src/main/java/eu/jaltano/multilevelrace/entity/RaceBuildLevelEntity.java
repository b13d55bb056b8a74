package eu.jaltano.multilevelrace.entity;

/**
 * Row shape for {@code multi_level_race_build_level}: one level of a build, placed by its
 * 0-based order index.
 */
public class RaceBuildLevelEntity {
    /**
     * Stays null until the row has been stored and given an id.
     */
    private Integer id;
    private int buildId;
    /**
     * Sorting a build's levels by this index gives their order, with 0 as the first level.
     */
    private int orderIndex;
    /**
     * Name of the schematic the level is pasted from.
     */
    private String levelName;

    /**
     * Null until the row is stored, so unboxing it to int before then throws.
     */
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

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
}
