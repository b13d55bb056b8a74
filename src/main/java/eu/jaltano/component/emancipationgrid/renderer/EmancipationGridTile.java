package eu.jaltano.component.emancipationgrid.renderer;

import eu.jaltano.common.items.LasersColor;

import org.bukkit.entity.BlockDisplay;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Runtime state of a single tile of an Emancipation Grid.
 * <p>
 * The reference to the live {@link BlockDisplay} is non-final so it can be cleared.
 */
public final class EmancipationGridTile {

    /**
     * Non-final so clearEntity() can drop it; after that this getter returns null.
     */
    private BlockDisplay entity;
    private final Vector3f worldCenter;
    private final Quaternionf baseAlignment;
    /**
     * Mutable, unlike the center and alignment, which are fixed when the tile is built.
     */
    private LasersColor color;
    /** Last rotation angle bucket. Starts at 0. */
    private int previousAngleBucket;

    /**
     * All arguments are stored by reference; the vector and quaternion are not copied, so changing
     * them later changes this tile.
     */
    public EmancipationGridTile(BlockDisplay entity, Vector3f worldCenter, Quaternionf baseAlignment,
            LasersColor color) {
        this.entity = entity;
        this.worldCenter = worldCenter;
        this.baseAlignment = baseAlignment;
        this.color = color;
        this.previousAngleBucket = 0;
    }

    public BlockDisplay getEntity() {
        return entity;
    }

    /**
     * Drops the reference to the underlying entity; it does not remove the entity itself.
     */
    public void clearEntity() {
        // After this call getEntity() returns null, so callers must check for null before using
        // the display.
        this.entity = null;
    }

    public Vector3f getWorldCenter() {
        return worldCenter;
    }

    public Quaternionf getBaseAlignment() {
        return baseAlignment;
    }

    public LasersColor getColor() {
        return color;
    }

    public void setColor(LasersColor color) {
        this.color = color;
    }

    public int getPreviousAngleBucket() {
        return previousAngleBucket;
    }

    public void setPreviousAngleBucket(int previousAngleBucket) {
        this.previousAngleBucket = previousAngleBucket;
    }
}
