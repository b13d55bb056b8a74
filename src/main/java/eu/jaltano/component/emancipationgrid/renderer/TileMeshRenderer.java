package eu.jaltano.component.emancipationgrid.renderer;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.laser.entitydisplay.DisplayEntityFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Visual face of one {@link EmancipationGrid} — 4 paper-thin
 * {@link BlockDisplay} entities per grid block, arranged in a 2×2 mosaic on
 * whichever plane the grid is thin along (auto-detected from the AABB dimensions).
 *
 * <p>Each tile displays as the matching Minecraft stained-glass block
 * (RED_STAINED_GLASS etc.).  Up to 3 colors can be active at once — the
 * grid's flags determine which; the grid then *cycles* through those colors
 * by randomly replacing 1 tile every 5 ticks.  On every spawn / regeneration,
 * tiles are reshuffled with a deterministic-per-block random so neighboring
 * blocks look different.</p>
 */
public final class TileMeshRenderer {

    /**
     * Half-extent of a tile along its in-plane axes.  0.25 = the face is
     * split into 4 quadrants.
     */
    private static final float TILE_HALF_SIZE = 0.25f;
    /**
     * Thickness along the plane normal.
     */
    private static final float TILE_THICKNESS = 0.05f;
    private static final int INTERPOLATION_DURATION_TICKS = 2;
    /**
     * Seed scrambler so neighboring blocks don't share shape patterns.
     */
    private static final long RANDOM_SEED_PRIME = 31L;
    /**
     * Threat within this radius of a tile lifts it toward the proximity max.
     */
    private static final double PROXIMITY_RADIUS = 3.0;
    private static final double PROXIMITY_RADIUS_SQUARED = PROXIMITY_RADIUS * PROXIMITY_RADIUS;
    /**
     * Closer than this and the tile is fully saturated at the proximity max.
     */
    private static final double SATURATION_RADIUS = 0.5;
    private static final double SATURATION_RADIUS_SQUARED = SATURATION_RADIUS * SATURATION_RADIUS;
    /**
     * Maximum proximity-driven tilt away from the base surface-alignment (°).
     */
    private static final float MAX_ANGLE_DEGREES = 90.0f;
    /**
     * Quantization step for proximity tilt.
     */
    private static final int ANGLE_BUCKET_DEGREES = 1;
    /**
     * Inclusive maximum value of the angle bucket: bucket × step never exceeds {@value #MAX_ANGLE_DEGREES}.
     */
    private static final int MAX_BUCKET = (int) MAX_ANGLE_DEGREES / ANGLE_BUCKET_DEGREES;
    /**
     * Short period keeps the cycling visibly active even on small grids.
     */
    private static final int COLOR_SWAP_PERIOD_TICKS = 5;

    private final EmancipationGrid grid;
    private final List<EmancipationGridTile> tiles = new ArrayList<>();
    private final Random colorCycleRandom = new Random();
    private Vector3f rotationAxis = new Vector3f(0, 1, 0);
    private boolean active = false;
    /**
     * Countdown until the next swap.  Swap on 0 → reset to 4, then 3, 2, 1, 0.
     */
    private int colorSwapCooldownTicks = 0;

    public TileMeshRenderer(EmancipationGrid grid) {
        this.grid = grid;
    }

    /**
     * Spawns one paper Display per tile on the appropriate plane.  Idempotent.
     */
    public void start() {
        if (active) {
            return;
        }
        // The flag is set before the world and palette checks, so a start that returns early still
        // counts as active; a second start does nothing until stop resets it.
        active = true;

        Location aabbMin = grid.getAabbMinLocation();
        World world = aabbMin.getWorld();
        if (world == null) {
            return;
        }
        Vector aabbExtent = grid.getVectorFromMinToMax();
        int minX = aabbMin.getBlockX();
        int minY = aabbMin.getBlockY();
        int minZ = aabbMin.getBlockZ();
        // The +1 converts an extent between corner blocks into a block count, so a single block
        // has size 1 on every axis.
        int sizeX = Math.abs(aabbExtent.getBlockX()) + 1;
        int sizeY = Math.abs(aabbExtent.getBlockY()) + 1;
        int sizeZ = Math.abs(aabbExtent.getBlockZ()) + 1;

        PlaneNormalAxis planeNormalAxis = pickPlaneNormalAxis(sizeX, sizeY, sizeZ);
        // Stored on the instance because buildTransformation reads it for every tile on every
        // tick; it must be set before any tile is spawned or tilted.
        rotationAxis = planeNormalAxis.proximityRotationAxis();
        List<LasersColor> activePalette = computeActivePalette();
        // With no flag set there are no colors, so no tiles are spawned; tick then returns early
        // because the tile list stays empty.
        if (activePalette.isEmpty()) {
            return;
        }
        Quaternionf baseAlignment = planeNormalAxis.baseAlignment();

        int gridId = grid.getComponentId();
        for (int bx = minX; bx < minX + sizeX; bx++) {
            for (int by = minY; by < minY + sizeY; by++) {
                for (int bz = minZ; bz < minZ + sizeZ; bz++) {
                    spawnTilesForBlock(world, bx, by, bz, planeNormalAxis, baseAlignment, activePalette, gridId);
                }
            }
        }
        // Safety net: placement validation should keep the tile count under
        // the cap; if it was bypassed, report it.
        int expectedMax = 400;
        // The cap only triggers a log message; the tiles are still spawned.
        if (tiles.size() > expectedMax) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE,
                    "Emancipation Grid {0}: tile count {1} exceeds the {2} cap \u2014 placement validation was bypassed.",
                    gridId, tiles.size(), expectedMax);
        }
    }

    /**
     * Per-render-tick: bucketed proximity tilt + color cycle.
     */
    public void tick() {
        if (!active || tiles.isEmpty()) {
            return;
        }
        List<Threat> threats = collectThreats();
        for (EmancipationGridTile tile : tiles) {
            int newBucket = computeAngleBucket(tile.getWorldCenter(), threats);
            // Only tiles whose bucket changed get a new transformation, so a still scene sends no
            // entity updates.
            if (newBucket == tile.getPreviousAngleBucket()) {
                continue;
            }
            BlockDisplay entity = tile.getEntity();
            if (entity == null || entity.isDead()) {
                continue;
            }
            // The bucket is stored only after the entity is updated, so a dead or missing entity
            // is retried on the next tick.
            entity.setTransformation(buildTransformation(tile.getBaseAlignment(), newBucket));
            tile.setPreviousAngleBucket(newBucket);
        }
        cycleColors();
    }

    /**
     * Every {@link #COLOR_SWAP_PERIOD_TICKS} ticks: replace one tile's color
     * with another from the active palette.
     */
    private void cycleColors() {
        if (colorSwapCooldownTicks > 0) {
            colorSwapCooldownTicks--;
            return;
        }
        // Reset to period − 1 because the swap tick itself counts: with a period of 5 the swaps
        // land on ticks 0, 5, 10 and so on.
        colorSwapCooldownTicks = COLOR_SWAP_PERIOD_TICKS - 1;
        List<LasersColor> palette = computeActivePalette();
        // A single color has nothing to swap to, and the random fallback below would loop forever
        // looking for a different color.
        if (palette.size() < 2) {
            return;
        }
        // Four tiles per block; a spawn that failed leaves fewer tiles, so integer division can
        // undercount blocks by one.
        int blockCount = tiles.size() / 4;
        Map<LasersColor, Integer> targets = computeTargetCounts(palette, blockCount);
        Map<LasersColor, Integer> currentCounts = new EnumMap<>(LasersColor.class);
        for (EmancipationGridTile tile : tiles) {
            // Counts every tile color, including colors that have since dropped out of the
            // palette; those have target 0 and so count as over-represented, which moves them back
            // into the palette.
            currentCounts.merge(tile.getColor(), 1, Integer::sum);
        }
        List<LasersColor> overReps = new ArrayList<>();
        for (Map.Entry<LasersColor, Integer> entry : currentCounts.entrySet()) {
            int target = targets.getOrDefault(entry.getKey(), 0);
            if (entry.getValue() > target) {
                overReps.add(entry.getKey());
            }
        }
        List<LasersColor> underReps = new ArrayList<>();
        for (LasersColor c : palette) {
            if (currentCounts.getOrDefault(c, 0) < targets.getOrDefault(c, 0)) {
                underReps.add(c);
            }
        }
        LasersColor from;
        LasersColor to;
        // Either list empty means each palette color is at its target, so the swap picks any two
        // distinct palette colors at random.
        if (overReps.isEmpty() || underReps.isEmpty()) {
            // Already balanced — fall back to a random swap so the grid always
            // feels alive.
            from = palette.get(colorCycleRandom.nextInt(palette.size()));
            do {
                to = palette.get(colorCycleRandom.nextInt(palette.size()));
            } while (to == from);
        } else {
            from = overReps.get(colorCycleRandom.nextInt(overReps.size()));
            to = underReps.get(colorCycleRandom.nextInt(underReps.size()));
        }
        List<EmancipationGridTile> candidates = new ArrayList<>();
        for (EmancipationGridTile tile : tiles) {
            if (tile.getColor() == from) {
                candidates.add(tile);
            }
        }
        // Possible in the random fallback when no tile currently carries the chosen source color.
        if (candidates.isEmpty()) {
            return;
        }
        EmancipationGridTile chosen = candidates.get(colorCycleRandom.nextInt(candidates.size()));
        BlockDisplay entity = chosen.getEntity();
        if (entity == null || entity.isDead()) {
            return;
        }
        // The entity is updated before the tile record, so the stored color only changes once the
        // display really shows it.
        entity.setBlock(stainedGlassFor(to).createBlockData());
        chosen.setColor(to);
    }

    /**
     * Distributes {@code [4 × blockCount]} tiles across {@code palette} (1 to 3 colors).
     * Each color gets {@code blockCount} tiles; the remaining {@code 4 - palette.size()}
     * shares of {@code blockCount} go round-robin to the palette slots starting from the
     * leftmost, so the distribution is fully deterministic.  An empty palette yields an
     * empty map.
     *
     * <p>Examples :</p>
     * <ul>
     * <li>1 color : {@code {R=4B}}</li>
     * <li>2 colors : {@code {R=2B, M=2B}}</li>
     * <li>3 colors : {@code {R=2B, M=B, B=B}}</li>
     * </ul>
     */
    private static Map<LasersColor, Integer> computeTargetCounts(List<LasersColor> palette, int blockCount) {
        Map<LasersColor, Integer> targets = new EnumMap<>(LasersColor.class);
        if (palette.isEmpty()) {
            return targets;
        }
        for (LasersColor c : palette) {
            targets.put(c, blockCount);
        }
        // Fills the 4 slots per block: with 2 colors extras = 2, so index 0 and index 1 each get
        // one more block's worth, giving {R=2B, M=2B}.
        int extras = (4 - palette.size());
        for (int i = 0; i < extras; i++) {
            // extras never exceeds 3, so the modulo only matters when a single color has to take
            // all three extra shares.
            targets.merge(palette.get(i % palette.size()), blockCount, Integer::sum);
        }
        return targets;
    }

    /**
     * Threats that influence the tile proximity tilt this tick.
     * <p>Both kinds are an axis-aligned box in world coords : a bukkit
     * {@link BoundingBox} for players, or a zero-volume box for cubes
     * (single-point threat).  Distances are then computed from a tile's
     * {@link Vector3f} center to the closest face of the box, so a tall
     * player's feet contribute the *real* closest distance instead of being
     * approximated by their eye position.</p>
     */
    private record Threat(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {

        /**
         * Squared distance from {@code point} to the closest face of the box.
         * Returns 0 when the point is inside it.
         */
        double distanceSquaredTo(Vector3f point) {
            float cx = clamp(point.x, minX, maxX);
            float cy = clamp(point.y, minY, maxY);
            float cz = clamp(point.z, minZ, maxZ);
            float dx = point.x - cx;
            float dy = point.y - cy;
            float dz = point.z - cz;
            return dx * dx + dy * dy + dz * dz;
        }

        private static float clamp(float v, float lo, float hi) {
            // The box is axis-aligned, so clamping each coordinate gives the nearest point on or
            // inside it.
            return v < lo ? lo : Math.min(v, hi);
        }
    }

    /**
     * Builds the per-tick proximity snapshot : all players not in spectator or
     * creative mode as their exact {@link BoundingBox} (feet to head between Y
     * bounds), plus all cubes with a location as zero-volume boxes.  Threats
     * are computed once per tick regardless of tile count.
     */
    private List<Threat> collectThreats() {
        int areaId = grid.getArea().getAreaId();
        Set<Player> players = AreaPlayerComputingService.getInstance().getPlayersInsideAreaPerAreaId(areaId);
        Collection<Cube> cubes = CubeManager.getInstance().getCubesInArea(areaId);
        // Players are counted once per tick here, so the cost does not grow with the number of
        // tiles.
        List<Threat> threats = new ArrayList<>(players.size() + cubes.size());
        for (Player player : players) {
            GameMode mode = player.getGameMode();
            // Spectator and creative players never tilt tiles.
            if (mode == GameMode.SPECTATOR || mode == GameMode.CREATIVE) {
                continue;
            }
            BoundingBox box = player.getBoundingBox();
            threats.add(new Threat(
                    (float) box.getMinX(), (float) box.getMinY(), (float) box.getMinZ(),
                    (float) box.getMaxX(), (float) box.getMaxY(), (float) box.getMaxZ()));
        }
        for (Cube cube : cubes) {
            Location loc = cube.getLocation();
            // Cubes with no location are skipped, so they cannot affect the tilt.
            if (loc == null) {
                continue;
            }
            float x = (float) loc.getX();
            float y = (float) loc.getY();
            float z = (float) loc.getZ();
            threats.add(new Threat(x, y, z, x, y, z));
        }
        return threats;
    }

    /**
     * Given the per-tick threats and a tile center, returns a quantized tilt
     * bucket in {@code [0, MAX_BUCKET]} such that the on-screen angle is
     * {@code bucket × ANGLE_BUCKET_DEGREES} degrees.  Distances are measured
     * to the closest face of each threat's AABB (so a box straddling the
     * tile reads as "in contact").
     *
     * <ul>
     * <li>closest threat <= {@link #SATURATION_RADIUS}: bucket = {@link #MAX_BUCKET}, cap immediately</li>
     * <li>closest threat >= {@link #PROXIMITY_RADIUS}: bucket = 0, no tilt</li>
     * <li>otherwise: bucket = round(MAX_ANGLE_DEGREES × (1 - (d - SATURATION_RADIUS) / (PROXIMITY_RADIUS - SATURATION_RADIUS)) / ANGLE_BUCKET_DEGREES)</li>
     * </ul>
     */
    private static int computeAngleBucket(Vector3f tileCenter, List<Threat> threats) {
        if (threats.isEmpty()) {
            return 0;
        }
        double minDistSq = Double.POSITIVE_INFINITY;
        for (Threat threat : threats) {
            double distSq = threat.distanceSquaredTo(tileCenter);
            if (distSq < minDistSq) {
                minDistSq = distSq;
                // Returns at the first threat inside the saturation radius, since no closer threat
                // could raise the bucket above the cap.
                if (distSq <= SATURATION_RADIUS_SQUARED) {
                    return MAX_BUCKET;
                }
            }
        }
        // Compared squared, so no square root is taken for tiles with nothing near them.
        if (minDistSq >= PROXIMITY_RADIUS_SQUARED) {
            return 0;
        }
        double dist = Math.sqrt(minDistSq);
        // Linear from 90° at 0.5 blocks down to 0° at 3 blocks; for example d = 1.75 gives 90 × (1
        // − 1.25/2.5) = 45°.
        double angle = MAX_ANGLE_DEGREES * (1.0
                - (dist - SATURATION_RADIUS) / (PROXIMITY_RADIUS - SATURATION_RADIUS));
        int bucket = (int) Math.round(angle / ANGLE_BUCKET_DEGREES);
        // The clamps cover float rounding at the edges of the range.
        if (bucket < 0) {
            return 0;
        }
        if (bucket > MAX_BUCKET) {
            return MAX_BUCKET;
        }
        return bucket;
    }

    /**
     * Removes all the entities. Idempotent.
     */
    public void stop() {
        if (!active) {
            return;
        }
        active = false;
        for (EmancipationGridTile tile : tiles) {
            BlockDisplay entity = tile.getEntity();
            if (entity != null && !entity.isDead()) {
                entity.remove();
            }
            // The entity reference is cleared even for entities already dead, so getDisplayUuids
            // cannot report them once stopped.
            tile.clearEntity();
        }
        tiles.clear();
    }

    /**
     * @return a snapshot of the UUIDs of every entity this renderer is currently
     * holding.
     */
    public Collection<UUID> getDisplayUuids() {
        if (tiles.isEmpty()) {
            return Collections.emptySet();
        }
        // A fresh set is built on each call and handed back read-only, so callers never see later
        // changes to the tile list.
        Set<UUID> uuids = new HashSet<>(tiles.size());
        for (EmancipationGridTile tile : tiles) {
            BlockDisplay entity = tile.getEntity();
            if (entity != null) {
                uuids.add(entity.getUniqueId());
            }
        }
        return Collections.unmodifiableSet(uuids);
    }

    /**
     * Spawns the 4 tiles for a single block position (one per quadrant).
     * Shuffles which palette-color goes where so adjacent blocks don't look identical.
     */
    private void spawnTilesForBlock(
            World world,
            int bx, int by, int bz,
            PlaneNormalAxis planeNormalAxis,
            Quaternionf baseAlignment,
            List<LasersColor> activePalette,
            int gridId) {
        List<LasersColor> tileColors = new ArrayList<>(4);
        tileColors.addAll(activePalette);
        // Pads the palette to 4 by repeating it from the start, giving the same per-block split
        // that computeTargetCounts aims for, e.g. 3 colors give R, M, B, R.
        for (int i = 0; tileColors.size() < 4; i++) {
            tileColors.add(activePalette.get(i % activePalette.size()));
        }
        // Seeded from grid id and block position, so a respawn gives every block the same
        // arrangement as before, while neighbors differ.
        Collections.shuffle(tileColors, new Random(seedFor(gridId, bx, by, bz)));

        Vector3f blockCenter = new Vector3f(bx + 0.5f, by + 0.5f, bz + 0.5f);
        Vector3f inPlaneAxisU = planeNormalAxis.inPlaneAxisU();
        Vector3f inPlaneAxisV = planeNormalAxis.inPlaneAxisV();
        int colorIndex = 0;
        // u and v take only −1 and +1, so the centers sit 0.25 from the block center along each
        // in-plane axis, one per quadrant.
        for (int u = -1; u <= 1; u += 2) {
            for (int v = -1; v <= 1; v += 2) {
                Vector3f tileCenter = new Vector3f(blockCenter)
                        .fma(u * TILE_HALF_SIZE, inPlaneAxisU)
                        .fma(v * TILE_HALF_SIZE, inPlaneAxisV);
                LasersColor color = tileColors.get(colorIndex++);
                EmancipationGridTile tile = spawnTile(
                        world, tileCenter, baseAlignment, color);
                if (tile != null) {
                    tiles.add(tile);
                }
            }
        }
    }

    /**
     * Spawns one tile display at the given world center with the given color.
     */
    private EmancipationGridTile spawnTile(
            World world,
            Vector3f tileCenter,
            Quaternionf baseAlignment,
            LasersColor color) {
        Location spawnLoc = new Location(world, tileCenter.x, tileCenter.y, tileCenter.z);
        Material material = stainedGlassFor(color);
        Transformation initialTransformation = buildTransformation(baseAlignment, 0);
        BlockDisplay entity = DisplayEntityFactory.spawnTaggedDisplay(
                world, spawnLoc, BlockDisplay.class,
                "jaltano-emancipation-grid-display",
                ent -> {
                    ent.setBlock(material.createBlockData());
                    ent.setBrightness(new Display.Brightness(15, 15));
                    // Zero delay with a 2-tick duration blends each tilt change smoothly across
                    // the ticks that follow.
                    ent.setInterpolationDelay(0);
                    ent.setInterpolationDuration(INTERPOLATION_DURATION_TICKS);
                    ent.setTransformation(initialTransformation);
                });
        // The tile is recorded even if the spawn returned no entity; tick, cycleColors and stop
        // all check for a null or dead entity.
        return new EmancipationGridTile(entity, tileCenter, baseAlignment, color);
    }

    /**
     * Builds a transformation that combines the surface-aligned base rotation
     * with an optional proximity tilt.  At {@code angleBucket = 0} returns the pure base.
     */
    private Transformation buildTransformation(Quaternionf baseAlignment, int angleBucket) {
        Quaternionf totalRotation;
        if (angleBucket == 0) {
            totalRotation = new Quaternionf(baseAlignment);
        } else {
            float angleRad = (float) Math.toRadians(angleBucket * ANGLE_BUCKET_DEGREES);
            Quaternionf proximity = new Quaternionf().rotateAxis(angleRad,
                    rotationAxis.x, rotationAxis.y, rotationAxis.z);
            // Proximity is applied after the base alignment (proximity × base), so the tilt turns
            // about the fixed world axis held in rotationAxis, not the tile's local axis.
            totalRotation = proximity.mul(baseAlignment);
        }
        Vector3f scale = new Vector3f(2 * TILE_HALF_SIZE, TILE_THICKNESS, 2 * TILE_HALF_SIZE);
        Vector3f scaledLocalCenter = new Vector3f(scale.x / 2f, scale.y / 2f, scale.z / 2f);
        // The entity draws its block from its local origin corner, so the translation is minus the
        // rotated half-scale; this puts the tile's centre back on the spawn location at every
        // tilt, e.g. scale (0.5, 0.05, 0.5) shifts by the rotated (0.25, 0.025, 0.25).
        Vector3f translation = totalRotation.transform(scaledLocalCenter, new Vector3f()).negate();
        return new Transformation(translation, totalRotation, scale, new Quaternionf());
    }

    /**
     * Builds the active color palette from the grid's flags ; only colors
     * that correspond to a real outcome are kept.  {@code isDeath} or
     * {@code isTeleportToAreaSpawn} both surface as
     * {@link LasersColor#RED} — they're the "bad" outcome from the
     * player's perspective.
     */
    private List<LasersColor> computeActivePalette() {
        List<LasersColor> palette = new ArrayList<>(3);
        if (grid.isDeath() || grid.isTeleportToAreaSpawn()) {
            palette.add(LasersColor.RED);
        }
        if (grid.isDestroyCubes()) {
            palette.add(LasersColor.MAGENTA);
        }
        if (grid.isDestroyPortals()) {
            palette.add(LasersColor.BLUE);
        }
        return palette;
    }

    /**
     * @return the vanilla stained-glass {@link Material} that approximates the given laser color.
     */
    private static Material stainedGlassFor(LasersColor color) {
        return switch (color) {
            // The switch maps only the three colors the palette can produce; any other color falls
            // back to white glass.
            case RED -> Material.RED_STAINED_GLASS;
            case MAGENTA -> Material.MAGENTA_STAINED_GLASS;
            case BLUE -> Material.BLUE_STAINED_GLASS;
            default -> Material.WHITE_STAINED_GLASS;
        };
    }

    /**
     * A unique-per-block-and-grid hash so each block reshuffles to a
     * different palette arrangement.
     */
    private static long seedFor(int gridId, int bx, int by, int bz) {
        // The per-axis products are XORed so swapping coordinates gives a different seed; long
        // arithmetic avoids int overflow.
        long h = ((long) bx * 73_856_093L) ^ ((long) by * 19_349_663L) ^ ((long) bz * 83_492_791L);
        return (long) gridId * RANDOM_SEED_PRIME + h;
    }

    /**
     * Picks which plane the 4 tiles cover based on which AABB dimension is
     * "thin".  A 1-block-thin axis is the plane normal.  Falls back to Z
     * for degenerate / fat cases.
     */
    private static PlaneNormalAxis pickPlaneNormalAxis(int sizeX, int sizeY, int sizeZ) {
        // X is checked first, so a grid one block thin on more than one axis, such as a single
        // block, is treated as an X plane.
        if (sizeX == 1) {
            return PlaneNormalAxis.X;
        }
        if (sizeY == 1) {
            return PlaneNormalAxis.Y;
        }
        return PlaneNormalAxis.Z;
    }

    /**
     * The three principal world axes and the in-plane axes that complement
     * each one.  For the {@link #Y} plane the in-plane axes are {@code +X}/{@code +Z} ;
     * for {@link #Z} they are {@code +X}/{@code +Y} ; for {@link #X} they are {@code +Y}/{@code +Z}.
     *
     * <p>Each entry also carries :</p>
     * <ul>
     * <li>{@code baseAlignment} rotates the unit-tile (paper-thickness along +Y) onto the
     * matching face.</li>
     * <li>{@code proximityRotationAxis} is perpendicular to the face normal so
     * tilting the tile flips it transverse to the surface, never along it.</li>
     * </ul>
     */
    private enum PlaneNormalAxis {
        X(
                new Vector3f(0f, 1f, 0f),
                new Vector3f(0f, 0f, 1f),
                new Quaternionf().rotateZ(-(float) Math.PI / 2f),
                new Vector3f(0f, 1f, 0f)),
        Y(
                new Vector3f(1f, 0f, 0f),
                new Vector3f(0f, 0f, 1f),
                new Quaternionf(),
                new Vector3f(1f, 0f, 0f)),
        Z(
                new Vector3f(1f, 0f, 0f),
                new Vector3f(0f, 1f, 0f),
                new Quaternionf().rotateX((float) Math.PI / 2f),
                new Vector3f(0f, 1f, 0f));

        private final Vector3f inPlaneAxisU;
        private final Vector3f inPlaneAxisV;
        private final Quaternionf baseAlignment;
        private final Vector3f proximityRotationAxis;

        PlaneNormalAxis(Vector3f inPlaneAxisU, Vector3f inPlaneAxisV,
                Quaternionf baseAlignment, Vector3f proximityRotationAxis) {
            this.inPlaneAxisU = inPlaneAxisU;
            this.inPlaneAxisV = inPlaneAxisV;
            this.baseAlignment = baseAlignment;
            this.proximityRotationAxis = proximityRotationAxis;
        }

        Vector3f inPlaneAxisU() {
            return new Vector3f(inPlaneAxisU);
        }

        Vector3f inPlaneAxisV() {
            return new Vector3f(inPlaneAxisV);
        }

        Quaternionf baseAlignment() {
            return new Quaternionf(baseAlignment);
        }

        Vector3f proximityRotationAxis() {
            return new Vector3f(proximityRotationAxis);
        }
    }
}
