/*
 * Draws a glowing outline of each area's block box, plus an "Area <id>" label at its center, using
 * display entities that only one player should see. Each show call first clears what the previous
 * call spawned, then builds the edges of each area with valid corners and spawns one stretched
 * item display per edge. The edges are registered with the base renderer through trackEntity, and
 * visibility is restricted to the target player once everything is spawned.
 */
package eu.jaltano.area.visualization;

import eu.jaltano.area.IArea;
import eu.jaltano.area.entitydisplay.AxisAlignedAreaEdge;
import eu.jaltano.area.entitydisplay.BlockAxisAlignedArea;
import eu.jaltano.area.entitydisplay.exception.WorldNotFoundException;
import eu.jaltano.component.common.preview.AbstractPlayerDisplayRenderer;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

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
 * Renders area bounding-box outlines and center label text for a player via display entities. Used by
 * {@link AreaResizeVisualizationListener} to show nearby areas.
 */
public class AreaVisualizationRenderer extends AbstractPlayerDisplayRenderer {

    /**
     * Cross-section size of each edge display; only the long axis depends on edge length.
     */
    private static final float SEGMENT_THICKNESS = 0.5f;
    private static final float LABEL_SCALE = 0.5f;

    @Override
    protected String getScoreboardTag() {
        return "jaltano-area-resize-visualization";
    }

    /**
     * Spawns edge segments and labels for all areas and shows them only to the given player. Any previously active
     * visualization is removed first.
     *
     * @param player the player to show the visualization to
     * @param areas the areas to visualize
     */
    public void show(Player player, Collection<? extends IArea> areas) {
        // Clearing first lets the listener reuse one renderer, so repeated calls replace outlines
        // instead of stacking them.
        hide();
        for (IArea area : areas) {
            Optional<Location> minLoc = area.getMinLocation();
            Optional<Location> maxLoc = area.getMaxLocation();
            // An area missing either corner gets no outline and no label.
            if (!minLoc.isEmpty() && !maxLoc.isEmpty()) {
                try {
                    BlockAxisAlignedArea blockArea = new BlockAxisAlignedArea(minLoc.get(), maxLoc.get());
                    Map<AxisAlignedAreaEdge, AxisAlignedAreaEdge.LocationPair> edges = blockArea.computeEdges(true);
                    edges.forEach((edge, locs)
                            -> spawnEdgeSegment(locs.start(), locs.end(), edge.getGlowColor())
                    );
                    Location center = area.getAreaCenterLocation();
                    if (center != null && center.getWorld() != null) {
                        // The label is skipped when the center or its world is null.
                        spawnTextLabel(center, "Area " + area.getAreaId(), LABEL_SCALE);
                    }
                } catch (WorldNotFoundException e) {
                    // skip area if world is not found
                }
            }
        }
        // Runs once after all spawns, so it covers every entity created by this call.
        applyVisibilityRestrictions(player);
    }

    private void spawnEdgeSegment(Location start, Location end, org.bukkit.Color glowColor) {
        Vector direction = end.toVector().subtract(start.toVector());
        float length = (float) direction.length();
        // Edges of near-zero length spawn nothing, since their direction would be meaningless.
        if (length < 0.001f) {
            return;
        }
        // The entity sits at the edge midpoint and faces along it; for example, start (0,0,0) and
        // end (10,0,0) give center (5,0,0) and length 10.
        Location center = start.clone().add(direction.clone().multiply(0.5));
        center.setDirection(direction);

        ItemDisplay display = center.getWorld().spawn(
                center,
                ItemDisplay.class,
                entity -> {
                    entity.setItemStack(new ItemStack(Material.POLISHED_BLACKSTONE_BUTTON));
                    entity.setBrightness(new Display.Brightness(15, 15));
                    // The Y scale grows with the edge length, so a 10-block edge gets a Y scale of
                    // 40, applied after the 90° rotation about X.
                    entity.setTransformation(new Transformation(
                            new Vector3f(),
                            new AxisAngle4f((float) Math.toRadians(90), 1.0f, 0.0f, 0.0f),
                            new Vector3f(SEGMENT_THICKNESS, 4.0f * length, SEGMENT_THICKNESS),
                            new AxisAngle4f()
                    ));
                    entity.setGlowing(true);
                    entity.setGlowColorOverride(glowColor);
                }
        );
        trackEntity(display);
    }
}
