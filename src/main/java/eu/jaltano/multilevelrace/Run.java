/*
 * One run of a build. Its id, build id, run index and start time are fixed at construction. Status
 * and end time change through setters.
 */
package eu.jaltano.multilevelrace;

public class Run {
    private final int id;
    private final int buildId;
    private final int runIndex;
    private RunStatus status;
    private final long startedAtMs;
    /**
     * Boxed so it can be null, for example while the run has not ended.
     */
    private Long endedAtMs;

    public Run(int id, int buildId, int runIndex, RunStatus status, long startedAtMs, Long endedAtMs) {
        this.id = id;
        this.buildId = buildId;
        this.runIndex = runIndex;
        this.status = status;
        this.startedAtMs = startedAtMs;
        this.endedAtMs = endedAtMs;
    }

    public int getId() {
        return id;
    }

    public int getBuildId() {
        return buildId;
    }

    public int getRunIndex() {
        return runIndex;
    }

    public RunStatus getStatus() {
        return status;
    }

    public void setStatus(RunStatus status) {
        this.status = status;
    }

    public long getStartedAtMs() {
        return startedAtMs;
    }

    public Long getEndedAtMs() {
        return endedAtMs;
    }

    public void setEndedAtMs(Long endedAtMs) {
        this.endedAtMs = endedAtMs;
    }
}
