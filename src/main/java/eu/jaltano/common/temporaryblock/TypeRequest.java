package eu.jaltano.common.temporaryblock;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.block.data.BlockData;

/**
 * Represents an active request for a specific temporary block type at a position.
 * Multiple contributors can share the same request.
 */
public class TypeRequest {

    /**
     * The block data currently applied to the world for this type.
     */
    private BlockData appliedBlockData = null;

    /**
     * The block data requested for cycle restoration.
     */
    private BlockData cycleBlockData;

    /**
     * Whether this request is still alive.
     */
    private boolean alive;

    /**
     * The IDs that have contributed to this request.
     */
    private Set<Integer> contributorIds;

    /**
     * Previously recorded contributor IDs.
     */
    private Set<Integer> previousContributorIds;

    /**
     * Starts alive with both contributor sets null. Null means no contributors yet, so readers
     * must handle null as well as empty.
     */
    public TypeRequest(BlockData cycleBlockData) {
        this.cycleBlockData = cycleBlockData;
        this.alive = true;
        this.contributorIds = null;
        this.previousContributorIds = null;
    }

    public BlockData getAppliedBlockData() {
        return appliedBlockData;
    }

    public void setAppliedBlockData(BlockData appliedBlockData) {
        this.appliedBlockData = appliedBlockData;
    }

    public BlockData getCycleBlockData() {
        return cycleBlockData;
    }

    public void setCycleBlockData(BlockData cycleBlockData) {
        this.cycleBlockData = cycleBlockData;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public Set<Integer> getContributorIds() {
        return contributorIds;
    }

    /**
     * Stores the given set as is, without copying. addContributorIds later adds into that same
     * set, so it must be mutable.
     */
    public void setContributorIds(Set<Integer> contributorIds) {
        this.contributorIds = contributorIds;
    }

    /**
     * Null or empty input is ignored and allocates nothing. The first non-empty call copies ids,
     * so later changes to the caller's set do not leak in.
     */
    public void addContributorIds(Set<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        if (this.contributorIds == null) {
            this.contributorIds = new HashSet<>(ids);
        } else {
            this.contributorIds.addAll(ids);
        }
    }

    public Set<Integer> getPreviousContributorIds() {
        return previousContributorIds;
    }

    public void setPreviousContributorIds(Set<Integer> previousContributorIds) {
        this.previousContributorIds = previousContributorIds;
    }
}
