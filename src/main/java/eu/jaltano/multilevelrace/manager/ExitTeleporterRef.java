package eu.jaltano.multilevelrace.manager;

import java.util.UUID;

/**
 * Slim immutable view of one exit-teleporter row, denormalized for in-memory
 * lookup.
 *
 * <p>Stored in {@link RaceManager} keyed by {@link BlockLocationKey} and by
 * build identifier. The fields mirror
 * {@link eu.jaltano.multilevelrace.entity.RaceBuildExitTeleporterEntity}.</p>
 *
 * @param buildId         owning Build identifier
 * @param levelOrderIndex the level this teleporter belongs to
 * @param copyIndex       the Build copy this teleporter belongs to
 * @param world           the world the teleporter sits in
 * @param x               block-aligned x coordinate
 * @param y               block-aligned y coordinate
 * @param z               block-aligned z coordinate
 */
public record ExitTeleporterRef(
        int    buildId,
        int    levelOrderIndex,
        int    copyIndex,
        UUID   world,
        int    x,
        int    y,
        int    z
) {
}
