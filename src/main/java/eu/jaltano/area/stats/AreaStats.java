/*
 * Keeps one run tracker per player UUID for a single area and forwards per-player events to it.
 * Trackers are added, looked up and removed by UUID, and replacing a tracker stops the old one's
 * step task first. Clearing resets stored progress for the area through the reset service.
 */
package eu.jaltano.area.stats;

import eu.jaltano.area.Area;
import eu.jaltano.area.stats.listener.AreaPlayerRunTracker;
import eu.jaltano.area.stats.service.ProgressResetService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AreaStats {

    private final Area area;
    private final HashMap<UUID, AreaPlayerRunTracker> trackers = new HashMap<>();

    public AreaStats(Area area) {
        this.area = area;
    }

    public void addTracker(UUID playerUUID, AreaPlayerRunTracker tracker) {
        // Stops the replaced tracker's step task before the map drops the only reference to it
        // held here.
        AreaPlayerRunTracker previous = trackers.get(playerUUID);
        if (previous != null) {
            previous.cancelStepTask();
        }
        trackers.put(playerUUID, tracker);
    }

    public AreaPlayerRunTracker getTracker(UUID playerUUID) {
        return trackers.get(playerUUID);
    }

    public void removeTracker(UUID playerUUID) {
        trackers.remove(playerUUID);
    }

    public int getTrackerCount() {
        return trackers.size();
    }

    public Set<UUID> getTrackerUUIDs() {
        // Returns an unmodifiable copy, so callers can iterate over it while trackers are added or
        // removed.
        return Set.copyOf(trackers.keySet());
    }

    /**
     * Only trackers not already tainted are marked and reported, so a second call with no new
     * trackers returns an empty set.
     */
    public Set<UUID> markAllTrackersAsTainted() {
        Set<UUID> newlyTainted = new HashSet<>();
        trackers.forEach((uuid, tracker) -> {
            if (!tracker.isTainted()) {
                tracker.markAsTainted();
                newlyTainted.add(uuid);
            }
        });
        return newlyTainted;
    }

    public void onActionDone(UUID playerUUID) {
        AreaPlayerRunTracker tracker = trackers.get(playerUUID);
        // Actions from players who have no tracker in this area are ignored.
        if (tracker != null) {
            tracker.incrementNbAction();
        }
    }

    /**
     * Works on persisted progress by area id; the in-memory trackers stay in the map.
     */
    public void clear() {
        ProgressResetService.getInstance().resetAllPlayersForArea(area.getAreaId());
    }
}
