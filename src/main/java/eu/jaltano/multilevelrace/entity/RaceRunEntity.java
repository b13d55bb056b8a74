package eu.jaltano.multilevelrace.entity;

/**
 * Row shape for {@code multi_level_race_run}: one run of a build, numbered per build by its run
 * index.
 */
public class RaceRunEntity {
    /**
     * Stays null until the row has been stored and given an id.
     */
    private Integer id;
    private int buildId;
    private int runIndex;
    /**
     * A {@code RunStatus} name.
     */
    private String status;
    /**
     * Once the run has ended, endedAtMs minus startedAtMs gives its length in milliseconds.
     */
    private long startedAtMs;
    /**
     * Null while the run has not ended.
     */
    private Long endedAtMs;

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

    public int getRunIndex() {
        return runIndex;
    }

    public void setRunIndex(int runIndex) {
        this.runIndex = runIndex;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Plain text, not checked against the RunStatus names here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartedAtMs() {
        return startedAtMs;
    }

    public void setStartedAtMs(long startedAtMs) {
        this.startedAtMs = startedAtMs;
    }

    /**
     * Null while the run is going on, so unboxing it to long then throws.
     */
    public Long getEndedAtMs() {
        return endedAtMs;
    }

    public void setEndedAtMs(Long endedAtMs) {
        this.endedAtMs = endedAtMs;
    }
}
