/*
 * Holds one run group record as mutable fields with a getter and setter each and no validation. It
 * links a run id and a copy index to a status string, a start time and two optional progress
 * fields.
 */
package eu.jaltano.multilevelrace.entity;

public class RaceRunGroupEntity {
    public static final String TABLE_NAME = "multi_level_race_run_group";

    /**
     * Null until setId is called.
     */
    private Integer id;
    private int runId;
    private int copyIndex;
    private String status;
    private long startAtMs;
    /**
     * currentLevelOrderIndex and finishedAtMs are boxed, so null can mean no value yet. startAtMs
     * is a primitive long and reads 0 until set.
     */
    private Integer currentLevelOrderIndex;
    private Long finishedAtMs;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getRunId() {
        return runId;
    }

    public void setRunId(int runId) {
        this.runId = runId;
    }

    public int getCopyIndex() {
        return copyIndex;
    }

    public void setCopyIndex(int copyIndex) {
        this.copyIndex = copyIndex;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartAtMs() {
        return startAtMs;
    }

    public void setStartAtMs(long startAtMs) {
        this.startAtMs = startAtMs;
    }

    public Integer getCurrentLevelOrderIndex() {
        return currentLevelOrderIndex;
    }

    public void setCurrentLevelOrderIndex(Integer currentLevelOrderIndex) {
        this.currentLevelOrderIndex = currentLevelOrderIndex;
    }

    public Long getFinishedAtMs() {
        return finishedAtMs;
    }

    public void setFinishedAtMs(Long finishedAtMs) {
        this.finishedAtMs = finishedAtMs;
    }
}
