/*
 * Converts race runs between RaceRunEntity rows and the Run domain object. Status is stored by
 * enum name, and new run entities are created with no id and no end time.
 */
package eu.jaltano.multilevelrace.mapper;

import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunStatus;
import eu.jaltano.multilevelrace.entity.RaceRunEntity;

public final class RaceRunMapper {

    private RaceRunMapper() {
    }

    public static Run toRun(RaceRunEntity entity) {
        return new Run(
                entity.getId(),
                entity.getBuildId(),
                entity.getRunIndex(),
                RunStatus.valueOf(entity.getStatus()),
                entity.getStartedAtMs(),
                entity.getEndedAtMs());
    }

    public static RaceRunEntity toEntity(int buildId, int runIndex, RunStatus status, long startedAtMs) {
        RaceRunEntity e = new RaceRunEntity();
        e.setBuildId(buildId);
        e.setRunIndex(runIndex);
        // Stored by name and read back with RunStatus.valueOf, which throws if the text matches no
        // constant.
        e.setStatus(status.name());
        e.setStartedAtMs(startedAtMs);
        // The end time is cleared whenever an entity is created here.
        e.setEndedAtMs(null);
        return e;
    }
}
