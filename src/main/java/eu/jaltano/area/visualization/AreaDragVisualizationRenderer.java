package eu.jaltano.area.visualization;

import eu.jaltano.area.IArea;
import eu.jaltano.area.entitydisplay.AxisAlignedAreaEdge;
import eu.jaltano.area.entitydisplay.AxisAlignedAreaVertice;
import eu.jaltano.area.entitydisplay.BlockAxisAlignedArea;
import eu.jaltano.area.entitydisplay.exception.WorldNotFoundException;
import eu.jaltano.component.common.preview.AbstractPlayerDisplayRenderer;

import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Renders the "drag" visualization: the edges of the area as it would be
 * after the player drags one of its corners to a new position.
 */
public class AreaDragVisualizationRenderer extends AbstractPlayerDisplayRenderer {

    @Override
    protected String getScoreboardTag() {
        return "jaltano-area-resize-drag";
    }

    /**
     * Shows all the edges of the area modified by dragging a corner to its
     * new position.
     *
     * @param player the dragging player (visibility restricted to this player)
     * @param originalArea the area being resized (used as a coordinate basis)
     * @param draggedVertice the corner being dragged
     * @param newVertexPos the new — snapped — corner position
     * @param isInvalid whether the proposed area is invalid (renders the
     *        edges red); otherwise each edge keeps its own glow colour
     */
    public void show(Player player, IArea originalArea, AxisAlignedAreaVertice draggedVertice,
            Location newVertexPos, boolean isInvalid) {
        // Displays from the previous call are removed first so repeated calls do not stack
        // segments.
        hide();
        BlockAxisAlignedArea modified = computeModifiedArea(originalArea, draggedVertice, newVertexPos);
        try {
            modified.computeEdges(true).entrySet().stream()
                    .forEach(e -> {
                        AxisAlignedAreaEdge edge = e.getKey();
                        AxisAlignedAreaEdge.LocationPair locs = e.getValue();
                        // Invalid -> red; else the edge's own glow colour.
                        Color color = isInvalid ? ERROR_COLOR : edge.getGlowColor();
                        spawnEdgeSegment(locs.start(), locs.end(), color);
                    });
        } catch (WorldNotFoundException ignored) {
        }
        applyVisibilityRestrictions(player);
    }

    private static final float SEGMENT_THICKNESS = 0.5f;
    /** Red used by the validation feedback. */
    private static final Color ERROR_COLOR = Color.RED;

    private void spawnEdgeSegment(Location start, Location end, Color glowColor) {
        Vector direction = end.toVector().subtract(start.toVector());
        float length = (float) direction.length();
        // Edges shorter than 0.001 are skipped, since a near-zero vector gives no usable
        // direction.
        if (length < 0.001f) return;

        Location center = start.clone().add(direction.clone().multiply(0.5));
        // Points the display along the edge so the transformation below lines up with it.
        center.setDirection(direction);

        ItemDisplay display = center.getWorld().spawn(center, ItemDisplay.class, d -> {
            d.setItemStack(new ItemStack(Material.POLISHED_BLACKSTONE_BUTTON));
            // Full block and sky light keeps the segment bright in dark places.
            d.setBrightness(new Display.Brightness(15, 15));
            d.setTransformation(new Transformation(
                    new Vector3f(),
                    new AxisAngle4f((float) Math.toRadians(90), 1, 0, 0),
                    new Vector3f(SEGMENT_THICKNESS, 4 * length, SEGMENT_THICKNESS),
                    new AxisAngle4f()
            ));
            d.setGlowing(true);
            d.setGlowColorOverride(glowColor);
        });
        trackEntity(display);
    }

    /**
     * Computes the modified (preview) area from an original area, dragged corner,
     * and snapped position.
     */
    public static BlockAxisAlignedArea computeModifiedArea(IArea originalArea,
            AxisAlignedAreaVertice draggedVertice, Location newVertexPos) {
        // The casts truncate the bounds to whole block coordinates.
        int origXMin = (int) originalArea.getMinX();
        int origYMin = (int) originalArea.getMinY();
        int origZMin = (int) originalArea.getMinZ();
        int origXMax = (int) originalArea.getMaxX();
        int origYMax = (int) originalArea.getMaxY();
        int origZMax = (int) originalArea.getMaxZ();

        int newX = newVertexPos.getBlockX();
        int newY = newVertexPos.getBlockY();
        int newZ = newVertexPos.getBlockZ();

        int newXMin = origXMin, newXMax = origXMax;
        int newYMin = origYMin, newYMax = origYMax;
        int newZMin = origZMin, newZMax = origZMax;

        // Min-side corners take the new block coordinate directly. Max-side corners sit one block
        // past the max block, so 1 is subtracted: a top corner snapped to y = 20 gives maxY 19.
        switch (draggedVertice) {
            case NORTH_WEST_BOTTOM: newXMin = newX; newYMin = newY; newZMin = newZ; break;
            case NORTH_WEST_TOP:    newXMin = newX; newYMax = newY - 1; newZMin = newZ; break;
            case SOUTH_WEST_BOTTOM: newXMin = newX; newYMin = newY; newZMax = newZ - 1; break;
            case SOUTH_WEST_TOP:    newXMin = newX; newYMax = newY - 1; newZMax = newZ - 1; break;
            case NORTH_EAST_BOTTOM: newXMax = newX - 1; newYMin = newY; newZMin = newZ; break;
            case NORTH_EAST_TOP:    newXMax = newX - 1; newYMax = newY - 1; newZMin = newZ; break;
            case SOUTH_EAST_BOTTOM: newXMax = newX - 1; newYMin = newY; newZMax = newZ - 1; break;
            case SOUTH_EAST_TOP:    newXMax = newX - 1; newYMax = newY - 1; newZMax = newZ - 1; break;
        }

        // Min and max are swapped back into order, so dragging a corner past the opposite side
        // still gives a well-formed box.
        return new BlockAxisAlignedArea(
                originalArea.getWorldUUID(),
                Math.min(newXMin, newXMax), Math.min(newYMin, newYMax), Math.min(newZMin, newZMax),
                Math.max(newXMin, newXMax), Math.max(newYMin, newYMax), Math.max(newZMin, newZMax)
        );
    }
}
