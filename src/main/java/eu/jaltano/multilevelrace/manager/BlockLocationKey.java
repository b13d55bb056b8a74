package eu.jaltano.multilevelrace.manager;

import java.util.UUID;

/**
 * Composite key identifying a block-aligned {@code (world, x, y, z)} tuple.
 * Used as the in-memory key of the exit-teleporter index in
 * {@link RaceManager}.
 *
 * @param world the world identifier
 * @param x     block-aligned x coordinate
 * @param y     block-aligned y coordinate
 * @param z     block-aligned z coordinate
 */
public record BlockLocationKey(UUID world, int x, int y, int z) {
}
