package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.entity.RaceResultEntity;
import eu.jaltano.multilevelrace.repository.RaceResultRepository;

import org.bukkit.entity.Player;

/**
 * Records the time each group member takes to finish. Multiple members of the
 * same group finishing act independently — each call produces its own
 * {@link RaceResultEntity} carrying the group's label. The clock starts at
 * {@link RunGroup#getStartAtMs()}.
 */
public final class TimingService {

    private static TimingService INSTANCE;

    private TimingService() {
    }

    public static TimingService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TimingService();
        }
        return INSTANCE;
    }

    /**
     * Persists a {@link RaceResultEntity} for the player who just finished.
     * Computes the duration from {@link RunGroup#getStartAtMs()} to
     * {@code nowMs}.
     *
     * @param player  player who finished (used for logging)
     * @param group   group whose label and id are recorded
     * @param nowMs   finish instant (epoch ms)
     * @return recorded duration in milliseconds
     */
    public long recordMemberFinish(final Player player, final RunGroup group, final long nowMs) {
        // Clamped so a finish stamped before the group start records 0 rather than a negative
        // time. For example, a start of 1000 and a now of 61000 give 60000.
        final long durationMs = Math.max(0L, nowMs - group.getStartAtMs());
        final RaceResultEntity result = new RaceResultEntity();
        result.setRunGroupId(group.getId());
        result.setGroupLabel(RaceLabels.groupLabel(group));
        result.setTotalDurationMs(durationMs);
        result.setFinishedAtEpochMs(nowMs);
        // Every call inserts a new row, so calling twice for the same player records two results.
        RaceResultRepository.create(result);
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("TimingService: recorded finish for player " + player.getName()
                        + " group=" + group.getId() + " durationMs=" + durationMs);
        return durationMs;
    }
}
