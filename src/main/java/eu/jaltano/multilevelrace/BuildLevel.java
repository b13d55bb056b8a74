/*
 * One named level of a build: buildId links it to its build and orderIndex sets its position. The
 * three-argument constructor leaves id null until setId is called.
 */
package eu.jaltano.multilevelrace;

public class BuildLevel {
    private Integer id;
    private int buildId;
    private int orderIndex;
    private final String levelName;

    public BuildLevel(int buildId, int orderIndex, String levelName) {
        this.buildId = buildId;
        this.orderIndex = orderIndex;
        this.levelName = levelName;
    }

    public BuildLevel(Integer id, int buildId, int orderIndex, String levelName) {
        this.id = id;
        this.buildId = buildId;
        this.orderIndex = orderIndex;
        this.levelName = levelName;
    }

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
}
