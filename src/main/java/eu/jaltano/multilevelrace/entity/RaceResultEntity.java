/*
 * Holds one result record as mutable fields with getters and setters: an id, the run group it
 * belongs to, a label, a total duration and a finish time.
 */
package eu.jaltano.multilevelrace.entity;

public class RaceResultEntity {
    public static final String TABLE_NAME = "multi_level_race_result";

    /**
     * Boxed and null until assigned, whereas runGroupId is primitive, so an unset group reference
     * reads as 0 rather than null.
     */
    private Integer id;
    private int runGroupId;
    private String groupLabel;
    /**
     * Both time fields are primitive longs, so they read 0 until set and are never null.
     */
    private long totalDurationMs;
    private long finishedAtEpochMs;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getRunGroupId() {
        return runGroupId;
    }

    public void setRunGroupId(int runGroupId) {
        this.runGroupId = runGroupId;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    public void setTotalDurationMs(long totalDurationMs) {
        this.totalDurationMs = totalDurationMs;
    }

    public long getFinishedAtEpochMs() {
        return finishedAtEpochMs;
    }

    public void setFinishedAtEpochMs(long finishedAtEpochMs) {
        this.finishedAtEpochMs = finishedAtEpochMs;
    }
}
