/*
 * Builds placement rows for a race build from a Footprint box. There are two kinds: AREA rows,
 * tied to a copy index and an area id with no subtype, and BLOCK_REGION rows, which carry a
 * subtype and no area id. Both kinds record the world UID and the two corner coordinates exactly
 * as the footprint gives them.
 */
package eu.jaltano.multilevelrace.mapper;

import eu.jaltano.multilevelrace.PlacementSubtype;
import eu.jaltano.multilevelrace.PlacementType;
import eu.jaltano.multilevelrace.entity.RaceBuildPlacementEntity;
import eu.jaltano.multilevelrace.layout.Footprint;

public final class RaceBuildPlacementMapper {

    private RaceBuildPlacementMapper() {
    }

    public static RaceBuildPlacementEntity toAreaEntity(
            int buildId, int copyIndex, Footprint footprint, int areaId) {
        RaceBuildPlacementEntity e = new RaceBuildPlacementEntity();
        e.setBuildId(buildId);
        e.setType(PlacementType.AREA.name());
        // Area placements never have a subtype, so the column is cleared explicitly.
        e.setSubtype(null);
        e.setCopyIndex(copyIndex);
        e.setWorld(footprint.worldUuid().toString());
        e.setX1(footprint.x1());
        e.setY1(footprint.y1());
        e.setZ1(footprint.z1());
        e.setX2(footprint.x2());
        e.setY2(footprint.y2());
        e.setZ2(footprint.z2());
        e.setAreaId(areaId);
        return e;
    }

    public static RaceBuildPlacementEntity toBlockRegionEntity(
            int buildId, PlacementSubtype subtype, Integer copyIndex, Footprint footprint) {
        RaceBuildPlacementEntity e = new RaceBuildPlacementEntity();
        e.setBuildId(buildId);
        e.setType(PlacementType.BLOCK_REGION.name());
        e.setSubtype(subtype.name());
        // copyIndex is boxed here, unlike in toAreaEntity, so callers can pass null for a block
        // region.
        e.setCopyIndex(copyIndex);
        e.setWorld(footprint.worldUuid().toString());
        e.setX1(footprint.x1());
        e.setY1(footprint.y1());
        e.setZ1(footprint.z1());
        e.setX2(footprint.x2());
        e.setY2(footprint.y2());
        e.setZ2(footprint.z2());
        // Block regions are not linked to an area, so the area id is cleared.
        e.setAreaId(null);
        return e;
    }
}
