/*
 * One group of players taking part in a run on a given copy. Identity, copy index, start time and
 * member list are fixed at construction. Status, current level and finish time change through
 * setters. The finished-member set starts empty for every group.
 */
package eu.jaltano.multilevelrace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class RunGroup {
    private final int id;
    private final int runId;
    private final int copyIndex;
    private RunGroupStatus status;
    private final long startAtMs;
    /**
     * Boxed so it can be null when no level is current.
     */
    private Integer currentLevelOrderIndex;
    private Long finishedAtMs;
    private final List<UUID> members;
    /**
     * Not a constructor argument: a group rebuilt through the constructor always starts with no
     * finished members.
     */
    private final Set<UUID> finishedMembers = new HashSet<>();

    public RunGroup(int id, int runId, int copyIndex, RunGroupStatus status, long startAtMs,
            Integer currentLevelOrderIndex, Long finishedAtMs, List<UUID> members) {
        this.id = id;
        this.runId = runId;
        this.copyIndex = copyIndex;
        this.status = status;
        this.startAtMs = startAtMs;
        this.currentLevelOrderIndex = currentLevelOrderIndex;
        this.finishedAtMs = finishedAtMs;
        // Copies the given list, so later changes to the caller's list do not affect this group.
        this.members = new ArrayList<>(members);
    }

    public int getId() {
        return id;
    }

    public int getRunId() {
        return runId;
    }

    public int getCopyIndex() {
        return copyIndex;
    }

    public RunGroupStatus getStatus() {
        return status;
    }

    public void setStatus(RunGroupStatus status) {
        this.status = status;
    }

    public long getStartAtMs() {
        return startAtMs;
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

    /**
     * Returns the internal copy itself, so changes made through it alter this group.
     */
    public List<UUID> getMembers() {
        return members;
    }

    /**
     * Returns the live set, so callers record finished members by adding to it.
     */
    public Set<UUID> getFinishedMembers() {
        return finishedMembers;
    }
}
