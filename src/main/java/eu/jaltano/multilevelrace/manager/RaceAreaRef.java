package eu.jaltano.multilevelrace.manager;

import java.util.UUID;

/**
 * Immutable in-memory reference to an AREA placement, denormalized for fast
 * lookup.
 *
 * <p>{@code levelOrderIndex} is derived at hydration time from the order of the
 * AREA rows within each copy.</p>
 *
 * <p>The bottom-corner coordinates ({@code x1}, {@code y1}, {@code z1}) of the
 * axis-aligned bounding box correspond to {@code min(x1, x2)},
 * {@code min(y1, y2)}, {@code min(z1, z2)} of the placement.</p>
 *
 * @param buildId          owning Race Build identifier
 * @param copyIndex        0-based copy index
 * @param levelOrderIndex  0-based level (order) index
 * @param areaId           area marker id
 * @param worldUuid        world identifier of the copy this marker belongs to
 * @param x1               bottom corner x (block space)
 * @param y1               bottom corner y (block space)
 * @param z1               bottom corner z (block space)
 */
public record RaceAreaRef(
        int buildId,
        int copyIndex,
        int levelOrderIndex,
        int areaId,
        UUID worldUuid,
        int x1,
        int y1,
        int z1
) {
}
