/*
 * Converts syncs between the domain ComponentSync and the persisted ComponentSyncEntity, copying
 * ids field by field. The sync type is stored as the enum constant name.
 */
package eu.jaltano.component.sync.mapper;

import eu.jaltano.component.sync.ComponentSync;
import eu.jaltano.component.sync.SyncType;
import eu.jaltano.component.sync.entity.ComponentSyncEntity;

public class ComponentSyncMapper {

    /**
     * Holds only static methods, so no instances are made.
     */
    private ComponentSyncMapper() {}

    public static ComponentSyncEntity toEntity(ComponentSync sync) {
        ComponentSyncEntity entity = new ComponentSyncEntity();
        entity.setId(sync.getId());
        entity.setAreaId(sync.getAreaId());
        entity.setComponentAId(sync.getComponentAId());
        entity.setComponentBId(sync.getComponentBId());
        entity.setSyncType(sync.getSyncType().name());
        return entity;
    }

    public static ComponentSync fromEntity(ComponentSyncEntity entity) {
        return new ComponentSync(
            entity.getId(),
            entity.getAreaId(),
            entity.getComponentAId(),
            entity.getComponentBId(),
            SyncType.valueOf(entity.getSyncType())
        );
    }
}
