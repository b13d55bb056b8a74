/*
 * Maps race run groups between database entities and the RunGroup domain object. Reading combines
 * a group row with its separate member rows. Writing creates a fresh group entity with no id set
 * and no finish time.
 */
package eu.jaltano.multilevelrace.mapper;

import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.RunGroupStatus;
import eu.jaltano.multilevelrace.entity.RaceRunGroupEntity;
import eu.jaltano.multilevelrace.entity.RaceRunGroupMemberEntity;

import java.util.List;
import java.util.UUID;

public final class RaceRunGroupMapper {

    private RaceRunGroupMapper() {
    }

    public static RunGroup toRunGroup(RaceRunGroupEntity entity, List<RaceRunGroupMemberEntity> members) {
        // Player order follows the member list as given; toList yields an unmodifiable list, and a
        // malformed UUID string makes fromString throw.
        List<UUID> playerUuids = members.stream()
                .map(m -> UUID.fromString(m.getPlayerUuid()))
                .toList();
        return new RunGroup(
                entity.getId(),
                entity.getRunId(),
                entity.getCopyIndex(),
                RunGroupStatus.valueOf(entity.getStatus()),
                entity.getStartAtMs(),
                entity.getCurrentLevelOrderIndex(),
                entity.getFinishedAtMs(),
                playerUuids);
    }

    /**
     * Only the fields known when a group starts are taken; currentLevelOrderIndex is boxed, so it
     * may be null.
     */
    public static RaceRunGroupEntity toEntity(
            int runId, int copyIndex, RunGroupStatus status, long startAtMs, Integer currentLevelOrderIndex) {
        RaceRunGroupEntity e = new RaceRunGroupEntity();
        e.setRunId(runId);
        e.setCopyIndex(copyIndex);
        e.setStatus(status.name());
        e.setStartAtMs(startAtMs);
        e.setCurrentLevelOrderIndex(currentLevelOrderIndex);
        // A new group has not finished yet, so finishedAtMs is cleared; the id is not set here.
        e.setFinishedAtMs(null);
        return e;
    }
}
