package eu.jaltano.multilevelrace.manager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory runtime container for one {@link eu.jaltano.multilevelrace.Build}.
 *
 * <p>Holds the per-copy geometric footprints, one {@link CopyRuntime} entry
 * per registered copy.</p>
 *
 * <p>{@link eu.jaltano.multilevelrace.manager.RaceManager} keeps one
 * {@link BuildRuntime} per Build, keyed by {@code buildId}.</p>
 */
public final class BuildRuntime {

    private final int buildId;

    /**
     * Per-copy runtime footprints, insertion-ordered.
     */
    private final Map<Integer, CopyRuntime> copiesByIndex = new LinkedHashMap<>();

    /**
     * Constructor.
     *
     * @param buildId the owning Build's identifier
     */
    public BuildRuntime(int buildId) {
        this.buildId = buildId;
    }

    /**
     * @return the owning Build's identifier
     */
    public int getBuildId() {
        return buildId;
    }

    /**
     * Registers or replaces the runtime record for a copy.
     *
     * @param copy the {@link CopyRuntime} to register
     */
    public void putCopy(CopyRuntime copy) {
        // A second copy with the same index replaces the first but keeps its original insertion
        // position in the LinkedHashMap.
        copiesByIndex.put(copy.copyIndex(), copy);
    }

    /**
     * Returns the runtime record for a given copy index, if registered.
     *
     * @param copyIndex the 0-based copy index
     * @return the {@link CopyRuntime}, or {@code null}
     */
    public CopyRuntime getCopy(int copyIndex) {
        return copiesByIndex.get(copyIndex);
    }

    /**
     * @return an unmodifiable view of the registered copy runtime records
     */
    public Map<Integer, CopyRuntime> getCopies() {
        // The view is read-only but live: later putCopy or clearCopies calls show through it.
        return Collections.unmodifiableMap(copiesByIndex);
    }

    /**
     * @return the number of registered copies
     */
    public int getCopyCount() {
        return copiesByIndex.size();
    }

    /**
     * Removes every registered copy runtime record.
     */
    public void clearCopies() {
        copiesByIndex.clear();
    }
}
