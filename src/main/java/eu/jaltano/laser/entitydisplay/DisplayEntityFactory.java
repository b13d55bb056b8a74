package eu.jaltano.laser.entitydisplay;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.joml.Matrix4f;

/**
 * Factory for creating and configuring display entity clones.
 *
 * <p>Provides a generic method for spawning any display entity type with
 * standard lifecycle settings (non-persistent, tagged), and a specialized
 * method for creating laser segment block displays with full transform setup.
 *
 * @see eu.jaltano.laser.entitydisplay.SegmentRenderer
 */
public final class DisplayEntityFactory {

    /**
     * The only constructor is private; all members are static.
     */
    private DisplayEntityFactory() {
        // Prevent instantiation - this is a pure utility class
    }

    /**
     * Generic factory method for spawning display entities with common configuration.
     * <p>
     * This method handles the common boilerplate:
     * - Setting non-persistent (won't save to disk)
     * - Adding the scoreboard tag for identification and later cleanup
     * - Allowing custom configuration via the configurator consumer
     *
     * @param <T>           The specific display entity type (e.g., BlockDisplay, ItemDisplay)
     * @param world         The world to spawn in
     * @param location      The location to spawn at
     * @param displayType   The display entity class (e.g., BlockDisplay.class, ItemDisplay.class)
     * @param scoreboardTag The tag to apply for identification and cleanup
     * @param configurator  A consumer for configuring the spawned entity (block, transform, etc.)
     * @return The spawned and configured entity
     */
    public static <T extends Display> T spawnTaggedDisplay(
            World world,
            Location location,
            Class<T> displayType,
            String scoreboardTag,
            Consumer<T> configurator) {
        // Persistence and the tag are set inside the spawn callback, before the entity is added to
        // the world, so no tick ever sees an untagged or persistent display.
        return world.spawn(location, displayType, entity -> {
            // Non-persistent: Won't be saved into chunk data
            entity.setPersistent(false);

            // Cleanup only removes displays whose tag is in TEMPORARY_DISPLAY_TAGS, so a new tag
            // must be added to that set as well or its entities will survive cleanup.
            entity.addScoreboardTag(scoreboardTag);

            // Apply custom configuration
            configurator.accept(entity);
        });
    }

    /**
     * Creates a new BlockDisplay clone for laser rendering.
     * <p>
     * Uses the location's world for spawning.
     *
     * @param originalLocation The location to spawn the clone at (determines the world)
     * @param material         The material to display (determines laser color)
     * @return The spawned clone
     */
    public static BlockDisplay spawnBlockDisplay(Location originalLocation, Material material) {
        // Delegate to generic method with block-specific configuration
        return spawnTaggedDisplay(
            originalLocation.getWorld(),
            originalLocation,
            BlockDisplay.class,
            DisplayEntityConstants.SCOREBOARD_TAG,
            clone -> {
                clone.setBlock(material.createBlockData());

                // Initial transform: shrink the block to laser thickness on all axes.
                Matrix4f baseMatrix = new Matrix4f();
                baseMatrix.identity();
                // The Z scale is the literal 0.1 rather than a length, so the block starts as a
                // small cube; SegmentRenderer later replaces this matrix with the real length.
                baseMatrix.scale(DisplayEntityConstants.LASER_THICKNESS, DisplayEntityConstants.LASER_THICKNESS, 0.1f);
                clone.setTransformationMatrix(baseMatrix);

                // Smooth interpolation for visual updates
                clone.setInterpolationDelay(0);
                // Transform changes are blended over 2 ticks, which matches the 2-tick grace
                // periods used by segments and overlays.
                clone.setInterpolationDuration(2);

                // Full brightness
                clone.setBrightness(new Display.Brightness(15, 15));
            }
        );
    }

    /**
     * Adds the world offset (currentLocation - originalLocation) to the transformation matrix.
     * This preserves the relative position while moving the laser to the current area location.
     *
     * @param matrix           The transformation matrix to modify in-place
     * @param originalLocation The location where the clone was spawned
     * @param currentLocation  The current location of the component
     */
    public static void applyOffset(Matrix4f matrix, Location originalLocation, Location currentLocation) {
        // The offset is computed in double and only then cast to float, so large world coordinates
        // cancel out before any float precision is lost.
        float ox = (float) (currentLocation.getX() - originalLocation.getX());
        float oy = (float) (currentLocation.getY() - originalLocation.getY());
        float oz = (float) (currentLocation.getZ() - originalLocation.getZ());
        // m30..m32 are the translation column in JOML; adding to them shifts the rendered block
        // without touching its rotation or scale. For example, a spawn at x=10 with the start now
        // at x=12.5 adds 2.5 to m30.
        matrix.m30(matrix.m30() + ox);
        matrix.m31(matrix.m31() + oy);
        matrix.m32(matrix.m32() + oz);
    }
}
