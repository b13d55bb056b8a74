/*
 * Converts race build levels between the domain BuildLevel and the persistence entity
 * RaceBuildLevelEntity. It copies id, build id, order index and level name field by field in both
 * directions.
 */
package eu.jaltano.multilevelrace.mapper;

import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.entity.RaceBuildLevelEntity;

public final class RaceBuildLevelMapper {

    private RaceBuildLevelMapper() {
    }

    /**
     * All four fields are copied, including the id, so the entity keeps the level's identity.
     */
    public static RaceBuildLevelEntity toEntity(BuildLevel level) {
        RaceBuildLevelEntity e = new RaceBuildLevelEntity();
        e.setId(level.getId());
        e.setBuildId(level.getBuildId());
        e.setOrderIndex(level.getOrderIndex());
        e.setLevelName(level.getLevelName());
        return e;
    }

    public static BuildLevel toBuildLevel(RaceBuildLevelEntity entity) {
        return new BuildLevel(
                entity.getId(),
                entity.getBuildId(),
                entity.getOrderIndex(),
                entity.getLevelName());
    }

}
