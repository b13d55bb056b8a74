package eu.jaltano.component.portal;

import eu.jaltano.laser.entitydisplay.DisplayEntityFactory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.util.Vector;
import org.joml.Matrix4f;

/**
 * Builds the visual panel from display entities. It holds no state.
 */
public final class PortalRenderer {

    /** Describes a single mosaic portion: offset along long/short axes and scale factors. */
    private record PortalPortion(float offsetLong, float offsetShort, float scaleLong, float scaleShort) {}

    /** 8-portion mosaic: 6 narrow strips + 2 end pieces. */
    private static final PortalPortion[] MOSAIC = {
        new PortalPortion(-0.50f, 0f, 0.2f, 0.8f),
        new PortalPortion(-0.30f, 0f, 0.2f, 0.8f),
        new PortalPortion(-0.10f, 0f, 0.2f, 0.8f),
        new PortalPortion( 0.10f, 0f, 0.2f, 0.8f),
        new PortalPortion( 0.30f, 0f, 0.2f, 0.8f),
        new PortalPortion( 0.50f, 0f, 0.2f, 0.8f),
        new PortalPortion( 0.75f, 0f, 0.3f, 0.5f),
        new PortalPortion(-0.75f, 0f, 0.3f, 0.5f),
    };

    private PortalRenderer() {
    }

    /**
     * Spawns 8 tagged BlockDisplay entities forming a mosaic portal effect.
     *
     * @param center     the footprint center location
     * @param normalDir  the normal direction (unit vector)
     * @param longDir    the long axis direction (unit vector)
     * @param material   the mosaic material
     * @return the list of spawned BlockDisplay entities (8 portions)
     */
    public static List<BlockDisplay> spawnPortal(Location center, Vector normalDir, Vector longDir, Material material) {
        List<BlockDisplay> entities = new ArrayList<>();
        // The short axis is derived from normal and long axis, so all three vectors are expected
        // to be unit vectors and perpendicular to each other.
        Vector shortDir = PortalFootprintCalculator.computeShortAxis(normalDir, longDir);

        for (PortalPortion portion : MOSAIC) {
            double ox = longDir.getX() * portion.offsetLong + shortDir.getX() * portion.offsetShort;
            double oy = longDir.getY() * portion.offsetLong + shortDir.getY() * portion.offsetShort;
            double oz = longDir.getZ() * portion.offsetLong + shortDir.getZ() * portion.offsetShort;

            Location spawnLoc = center.clone().add(ox, oy, oz);

            BlockDisplay entity = DisplayEntityFactory.spawnTaggedDisplay(
                    spawnLoc.getWorld(), spawnLoc, BlockDisplay.class,
                    "jaltano-portal",
                    bd -> {
                        bd.setBlock(material.createBlockData());

                        float sLong = portion.scaleLong;
                        float sShort = portion.scaleShort;
                        // The panel is 0.1 block thick, centered on the center location along the
                        // normal.
                        float sNormal = 0.1f;

                        // JOML's mRC setters take column then row, so m00..m02 fill the first
                        // column as the comment states.
                        Matrix4f matrix = new Matrix4f();
                        // Columns: X column = long axis, Y column = short axis, Z column = normal
                        matrix.identity();
                        // X column (scale * longDir)
                        matrix.m00((float) longDir.getX() * sLong);
                        matrix.m01((float) longDir.getY() * sLong);
                        matrix.m02((float) longDir.getZ() * sLong);
                        // Y column (scale * shortDir)
                        matrix.m10((float) shortDir.getX() * sShort);
                        matrix.m11((float) shortDir.getY() * sShort);
                        matrix.m12((float) shortDir.getZ() * sShort);
                        // Z column (scale * normalDir)
                        matrix.m20((float) normalDir.getX() * sNormal);
                        matrix.m21((float) normalDir.getY() * sNormal);
                        matrix.m22((float) normalDir.getZ() * sNormal);
                        // Translation: center local offset
                        matrix.m30(-sLong / 2 * (float) longDir.getX() - sShort / 2 * (float) shortDir.getX() - sNormal / 2 * (float) normalDir.getX());
                        matrix.m31(-sLong / 2 * (float) longDir.getY() - sShort / 2 * (float) shortDir.getY() - sNormal / 2 * (float) normalDir.getY());
                        matrix.m32(-sLong / 2 * (float) longDir.getZ() - sShort / 2 * (float) shortDir.getZ() - sNormal / 2 * (float) normalDir.getZ());

                        bd.setTransformationMatrix(matrix);
                        bd.setInterpolationDelay(0);
                        // With a 3-tick interpolation, later matrix changes animate rather than
                        // jumping.
                        bd.setInterpolationDuration(3);
                        // Full brightness makes the panel look the same whatever the surrounding
                        // light level.
                        bd.setBrightness(new Display.Brightness(15, 15));
                    });

            entities.add(entity);
        }

        return entities;
    }
}
