/*
 * Draws temporary visuals in the world with display entities: an outline for an area, an arrow
 * between two points, and optional text labels. Each segment is an ItemDisplay placed at the
 * segment midpoint, turned to face along the segment, and stretched by its transformation to the
 * segment length. Labels are TextDisplay entities. Every spawned entity gets a tag through
 * DisplayEntityFactory and a delayed scheduler task that removes it after the given number of
 * ticks, so callers choose only the duration and never clean up themselves.
 */
package eu.jaltano.area.entitydisplay;

import eu.jaltano.area.entitydisplay.exception.WorldNotFoundException;
import eu.jaltano.laser.entitydisplay.DisplayEntityFactory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class EntityDisplayService {
    private static EntityDisplayService INSTANCE;

    public static EntityDisplayService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EntityDisplayService();
        }
        return INSTANCE;
    }

    private EntityDisplayService() {
    }

    /**
     * Draws the twelve outline edges with the max corner block included, each in its edge's glow
     * color with interpolation duration 5, then adds a label if text is given. Edges are computed
     * first, so a missing world throws WorldNotFoundException before anything spawns.
     */
    public void displayAreaWithItemDisplayEntities(@NotNull BlockAxisAlignedArea area, int ticksDuration, @NotNull JavaPlugin plugin,
                                                   Component text) throws WorldNotFoundException {
        area.computeEdges(true).forEach((axisAlignedAreaEdge, axisAlignedAreaEdgeLocationPair) ->
                                                displaySegmentWithItemDisplayEntity(axisAlignedAreaEdgeLocationPair.start(), axisAlignedAreaEdgeLocationPair.end(),
                                                                                    axisAlignedAreaEdge.getGlowColor(),
                                                                                    ticksDuration, plugin, 5));

        if (text != null) {
            // The label center uses the inclusive bounds without the one-block extension the
            // outline uses: x 0..4 gives 2.0, while the outline spans 0..5.
            final Location center = new Location(Bukkit.getWorld(area.getWorldUUID()),
                                                 ((double) area.getXMax() - area.getXMin()) / 2 + area.getXMin(),
                                                 ((double) area.getYMax() - area.getYMin()) / 2 + area.getYMin(),
                                                 ((double) area.getZMax() - area.getZMin()) / 2 + area.getZMin());
            displayTextDisplayEntity(center, Color.BLACK, ticksDuration, plugin, text);
        }
    }

    /**
     * Draws the shaft from start to end, then two head strokes that meet at end; any text is
     * placed at the shaft midpoint.
     */
    public void displayArrowWithItemDisplayEntity(@NotNull Location start, @NotNull Location end, @NotNull Color glowColor, int ticksDuration, @NotNull JavaPlugin plugin,
                                                  Integer interpolationDuration, Component text) {
        displaySegmentWithItemDisplayEntity(start, end, glowColor, ticksDuration, plugin, null);
        displayArrowAdditionalSegmentsWithItemDisplayEntity(start, end, glowColor, ticksDuration, plugin, null);
        if (text != null) {
            final Location center = new Location(start.getWorld(),
                                                 (end.getX() - start.getX()) / 2 + start.getX(),
                                                 (end.getY() - start.getY()) / 2 + start.getY(),
                                                 (end.getZ() - start.getZ()) / 2 + start.getZ());
            displayTextDisplayEntity(center, Color.BLACK, ticksDuration, plugin, text);
        }
    }

    private void displayArrowAdditionalSegmentsWithItemDisplayEntity(@NotNull Location start, @NotNull Location end,
                                                                     Color glowColor, int ticksDuration, @NotNull JavaPlugin plugin,
                                                                     Integer interpolationDuration) {
        // Builds a perpendicular by crossing the shaft with a copy whose X and Z are negated. For
        // d=(1,1,0) the copy is (-1,1,0) and the cross product is (0,0,2). For any shaft with Y 0
        // the copy equals -d, which is parallel, so the product is zero and the fallback below is
        // used.
        final Vector formStartToEnd = end.toVector().subtract(start.toVector());

        final Vector notParallelToFromStartToEnd = new Vector(-formStartToEnd.getX(), formStartToEnd.getY(),
                                                              -formStartToEnd.getZ());
        Vector perpendicularToFromStartToEnd = formStartToEnd.clone().crossProduct(notParallelToFromStartToEnd);
        if (perpendicularToFromStartToEnd.lengthSquared() == 0) {
            // Fallback: a horizontal shaft is crossed with up, so its head lies flat, for example
            // (4,0,0)×(0,1,0)=(0,0,4). Any other shaft is crossed with the X axis, for example
            // (0,4,0)×(1,0,0)=(0,0,-4).
            perpendicularToFromStartToEnd = formStartToEnd.clone().crossProduct(
                    formStartToEnd.getY() == 0 ? new Vector(0, 1, 0) : new Vector(1, 0, 0));
        }
        final Vector perpendicularToFromStartToEndNormalized = perpendicularToFromStartToEnd.normalize();

        // Head strokes start 3 blocks back along the shaft and 3 out to each side. With end
        // (10,0,0) and shaft (10,0,0) the perpendicular is (0,0,1) and the base is (7,0,0), so the
        // strokes run from (7,0,3) and (7,0,-3) to the end.
        final double arrowHeadLengthAndWidth = 3D;

        Vector fromEndToArrowHeadStart = formStartToEnd.clone().normalize().multiply(-arrowHeadLengthAndWidth);
        Location arrowHeadStartLocationBase = end.clone().add(fromEndToArrowHeadStart);
        // Bukkit Vector operations change the vector in place, so the normalized perpendicular is
        // cloned before each multiply; without this the second stroke would use an already scaled
        // vector.
        Location arrowHeadStartLocation1 = arrowHeadStartLocationBase.clone()
                .add(perpendicularToFromStartToEndNormalized.clone().multiply(arrowHeadLengthAndWidth));
        Location arrowHeadStartLocation2 = arrowHeadStartLocationBase.clone()
                .add(perpendicularToFromStartToEndNormalized.clone().multiply(-arrowHeadLengthAndWidth));

        displaySegmentWithItemDisplayEntity(arrowHeadStartLocation1, end, glowColor, ticksDuration, plugin, interpolationDuration);
        displaySegmentWithItemDisplayEntity(arrowHeadStartLocation2, end, glowColor, ticksDuration, plugin, interpolationDuration);
    }

    private void displaySegmentWithItemDisplayEntity(@NotNull Location start, @NotNull Location end, @NotNull Color glowColor, int ticksDuration,
                                                     @NotNull JavaPlugin plugin,
                                                     Integer interpolationDuration) {
        // multiply(0.5) below also changes formStartToEnd in place, so the length must be read
        // before it; setDirection then gets the halved vector, which points the same way.
        final Vector formStartToEnd = end.toVector().subtract(start.toVector());

        final float thickness = 0.5f;
        final float length = (float) formStartToEnd.length();

        // Example: start (0,0,0) and end (4,0,0) give length 4 and center (2,0,0), facing +X.
        final Location center = start.clone().add(formStartToEnd.multiply(0.5));

        // setDirection sets yaw and pitch so the entity faces along the segment; the
        // transformation is applied in that rotated frame.
        final Location location = center.clone().setDirection(formStartToEnd);

        displayItemDisplayEntity(location, glowColor, ticksDuration, plugin, interpolationDuration, thickness, length);

    }

    private static void displayTextDisplayEntity(@NotNull Location location, @NotNull Color backgroundColor, int ticksDuration, @NotNull JavaPlugin plugin,
                                                 Component text) {
        final TextDisplay itemDisplay = DisplayEntityFactory.spawnTaggedDisplay(location.getWorld(), location, TextDisplay.class,
                                                                                "jaltano-area-show-text", entity -> {
                    // text(Component) is the Adventure setter. If the server lacks it at runtime,
                    // the legacy String setter gets the component's plain text, and styling is
                    // lost.
                    try {
                        entity.text(text);
                    } catch (NoSuchMethodError e) {
                        // fall back to plain text when the component setter is unavailable
                        entity.setText(PlainTextComponentSerializer.plainText().serialize(text));
                    }
                    // Billboard CENTER turns the label to face each viewer, whatever direction
                    // they look from.
                    entity.setBillboard(Display.Billboard.CENTER);
                    entity.setBackgroundColor(backgroundColor);
                    entity.setGlowing(true);
                    entity.setViewRange(50f);
                    entity.setViewRange(60f);
                    entity.setSeeThrough(true);
                });

        //remove the item display after a certain duration
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Runs after ticksDuration server ticks; the isValid check skips an entity that was
            // already removed or unloaded.
            if (itemDisplay.isValid()) {
                itemDisplay.remove();
            }
        }, ticksDuration);

    }

    private static void displayItemDisplayEntity(@NotNull Location location, @NotNull Color glowColor, int ticksDuration, @NotNull JavaPlugin plugin,
                                                 Integer interpolationDuration, float thickness,
                                                 float length) {
        final ItemDisplay itemDisplay = DisplayEntityFactory.spawnTaggedDisplay(location.getWorld(), location, ItemDisplay.class,
                                                                                "jaltano-area-show-segment",
                                                                                entity -> {
                                                                                    entity.setItemStack(
                                                                                            new ItemStack(
                                                                                                    Material.POLISHED_BLACKSTONE_BUTTON));
                                                                                    // Block and sky light are fixed at 1 instead of
                                                                                    // being taken from the surroundings.
                                                                                    entity.setBrightness(
                                                                                            new Display.Brightness(1,
                                                                                                                   1));
                                                                                    // The 90 degree left rotation about X turns the
                                                                                    // item's Y axis onto the entity's facing (+Z), so
                                                                                    // the stretched axis lies along the segment. The Y
                                                                                    // scale is 4 times the length, for example 16 for a
                                                                                    // 4-block segment, with 0.5 on the other two axes.
                                                                                    entity.setTransformation(
                                                                                            new Transformation(
                                                                                                    new Vector3f(),
                                                                                                    //translation
                                                                                                    new AxisAngle4f((float) Math.toRadians(
                                                                                                            90), 1, 0,
                                                                                                                    0),
                                                                                                    //left rotation
                                                                                                    new Vector3f(
                                                                                                            thickness,
                                                                                                            4 * length,
                                                                                                            thickness),
                                                                                                    //scale
                                                                                                    new AxisAngle4f() //right rotation
                                                                                            ));
                                                                                    entity.setGlowing(true);
                                                                                    entity.setGlowColorOverride(
                                                                                            glowColor);
                                                                                    // Set only when a value is passed: area outlines
                                                                                    // pass 5 and arrows pass null, which leaves the
                                                                                    // entity's default.
                                                                                    if (interpolationDuration != null) {
                                                                                        entity.setInterpolationDuration(
                                                                                                interpolationDuration);
                                                                                    }
                                                                                });

        //remove the item display after a certain duration
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Same delayed cleanup as for labels: each segment removes itself after ticksDuration
            // ticks.
            if (itemDisplay.isValid()) {
                itemDisplay.remove();
            }
        }, ticksDuration);
    }
}
