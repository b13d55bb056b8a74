package eu.jaltano.component.cubedistributor.service;

import eu.jaltano.area.Area;
import eu.jaltano.common.temporaryblock.TemporaryBlockType;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDestroyReason;
import eu.jaltano.component.cubedistributor.CubeManager;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Per-cube physics simulation step.
 *
 * <p>For each cube in an area, every step:
 * <ol>
 *   <li>If the cube is held → reposition it in front of its holding player (no gravity).</li>
 *   <li>If the cube is landed and the supporting block still exists → keep state.</li>
 *   <li>Otherwise apply gravity, perform the move computed from the velocity, and resolve
 *       the collision with the block in front of the cube: either land on top of it, or destroy
 *       the cube (out-of-area / lava).</li>
 *   <li>For landed cubes, refresh the anchor barrier block at the cube position.</li>
 * </ol>
 */
public final class CubePhysicsService {

    private static final double GRAVITY_ACCELERATION = 0.04; // per step
    private static final double MAX_FALL_SPEED = 0.6;
    /* Reduces falling speed when the cube is inside water */
    private static final double WATER_DECELERATION_FACTOR = 0.4;
    private static final double LANDING_THRESHOLD = 0.05;
    /* Distance from the cube centre to the surface of the block it lands on */
    private static final double CUBE_HALF_HEIGHT = 0.25;
    /* Distance in front of the player eye at which a held cube is placed */
    private static final double HELD_CUBE_DISTANCE = 1.5;
    /* Distance to back off from a wall when holding a cube */
    private static final double HELD_CUBE_WALL_BACKOFF = 0.25;

    private static CubePhysicsService INSTANCE;

    public static CubePhysicsService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CubePhysicsService();
        }
        return INSTANCE;
    }

    private CubePhysicsService() {
    }

    /**
     * Step the physics of every cube in the area.
     */
    public void stepArea(Area area) {
        Collection<Cube> cubes = CubeManager.getInstance().getCubesInArea(area.getAreaId());
        TemporaryBlockService tempBlocks = TemporaryBlockService.getInstance();
        // Every refreshBarrier call in this step happens between beginCycle and endCycle; the
        // finally block closes the cycle even if one cube step throws.
        tempBlocks.beginCycle(area.getAreaId(), TemporaryBlockType.BARRIER);
        try {
            for (Cube cube : cubes) {
                stepCube(area, cube);
            }
        } finally {
            tempBlocks.endCycle(area.getAreaId(), TemporaryBlockType.BARRIER);
        }
    }

    private void stepCube(Area area, Cube cube) {
        // Held cubes skip gravity, collision and barrier refresh.
        if (cube.isHeld()) {
            updateHeldCubePosition(cube);
            return;
        }
        World world = cube.getLocation().getWorld();
        if (world == null) {
            return;
        }
        if (cube.isLanded()) {
            // A landed cube stays put and refreshes its barrier each step while the block below is
            // solid.
            if (isStillSupported(cube)) {
                refreshBarrier(area, cube);
                return;
            }
            // support is gone: start falling again
            cube.setLanded(false);
        }
        Vector velocity = cube.getVelocity();
        // Falling from rest, the y speed goes -0.04, -0.08, ... and reaches the -0.6 cap after 15
        // steps.
        velocity.setY(velocity.getY() - GRAVITY_ACCELERATION);
        if (velocity.getY() < -MAX_FALL_SPEED) {
            velocity.setY(-MAX_FALL_SPEED);
        }
        Material currentMaterial = cube.getLocation().getBlock().getType();
        // The whole vector is scaled on every step spent in water, after the cap. From rest, y
        // speed settles near -0.027 (0.04 × 0.4 / 0.6).
        if (currentMaterial == Material.WATER) {
            velocity.multiply(WATER_DECELERATION_FACTOR);
        }

        Location current = cube.getLocation();
        Location candidate = current.clone().add(velocity);
        // Portals are checked first, so a move through a portal teleports the cube instead of
        // destroying it as out of area.
        if (CubePortalTeleportationService.getInstance().tryTeleportCube(cube, area, current, candidate)) {
            return;
        }
        if (!area.containsLocation(candidate)) {
            CubeService.getInstance().destroyCube(cube, CubeDestroyReason.OUT_OF_AREA);
            return;
        }
        // Only the block containing the candidate point is checked; blocks crossed between current
        // and candidate are not.
        Material candidateMaterial = candidate.getBlock().getType();
        if (candidateMaterial == Material.LAVA) {
            CubeService.getInstance().destroyCube(cube, CubeDestroyReason.LAVA);
            return;
        }
        if (candidateMaterial.isSolid() && !candidate.getBlock().equals(current.getBlock())) {
            // Land on top of the supporting block
            Location landed = snapOnTopOfSupportingBlock(current, candidate);
            cube.setLocation(landed);
            // Zeroed so the next fall starts from rest.
            cube.setVelocity(new Vector(0, 0, 0));
            cube.setLanded(true);
            teleportItemDisplay(cube.getItemDisplay(), landed);
            refreshBarrier(area, cube);
            return;
        }
        cube.setLocation(candidate);
        teleportItemDisplay(cube.getItemDisplay(), candidate);
    }

    private boolean isStillSupported(Cube cube) {
        // With the cube centre at y 64.25 this tests y 63.25, the block it landed on.
        Block below = cube.getLocation().clone().add(0, -1, 0).getBlock();
        return below.getType().isSolid();
    }

    private Location snapOnTopOfSupportingBlock(Location current, Location candidate) {
        // The cube sits on the block at Y == candidate.getBlockY() (the solid block the cube moved into).
        double cubeY = candidate.getBlockY() + 1 + CUBE_HALF_HEIGHT;
        return new Location(current.getWorld(), current.getBlockX() + 0.5, cubeY, current.getBlockZ() + 0.5);
    }

    private void refreshBarrier(Area area, Cube cube) {
        // The barrier fills the block containing the cube centre, y 64 for a centre at 64.25; the
        // listener finds cubes by this location.
        Location barrierLoc = cube.getLocation();
        BlockData barrierData = Material.BARRIER.createBlockData();
        TemporaryBlockService.getInstance().refreshBlock(barrierLoc, area.getAreaId(), TemporaryBlockType.BARRIER, barrierData);
    }

    private void teleportItemDisplay(ItemDisplay display, Location location) {
        if (display == null || display.isDead()) {
            return;
        }
        display.teleport(location);
    }

    private void updateHeldCubePosition(Cube cube) {
        UUID holderUuid = cube.getHolder().orElse(null);
        if (holderUuid == null) {
            return;
        }
        Player holder = Bukkit.getPlayer(holderUuid);
        // An offline holder leaves the cube where it is until it is released.
        if (holder == null) {
            return;
        }
        Vector lookDir = holder.getEyeLocation().getDirection().normalize();
        // Follow the player's horizontal heading
        double horizontalLengthSq = lookDir.getX() * lookDir.getX() + lookDir.getZ() * lookDir.getZ();
        // Looking straight up or down gives no horizontal heading, so the previous orientation is
        // kept.
        if (horizontalLengthSq >= 1e-6) {
            cube.setOrientation(new Rotation(0, Math.atan2(-lookDir.getX(), lookDir.getZ())));
        }
        // Position at distance HELD_CUBE_DISTANCE in front of the player
        Location target = computeHeldPosition(holder);
        cube.setLocation(target);
        ItemDisplay display = cube.getItemDisplay();
        teleportItemDisplay(display, target);
        applyVisualYawRotation(display, lookDir);
    }

    /**
     * Rotate the cube ItemDisplay around Y to follow the horizontal component of the given direction.
     *
     * <p>The vertical component is ignored: the cube stays upright and only turns with the
     * horizontal heading.</p>
     */
    void applyVisualYawRotation(ItemDisplay display, Vector direction) {
        if (display == null || display.isDead()) {
            return;
        }
        double horizontalLengthSq = direction.getX() * direction.getX() + direction.getZ() * direction.getZ();
        if (horizontalLengthSq < 1e-6) {
            return;
        }
        double horizontalLength = Math.sqrt(horizontalLengthSq);
        Vector3f from = new Vector3f(0f, 0f, -1f);
        // Example: direction (1, 0.5, 0) becomes (1, 0, 0), turning the model from -Z to +X about
        // Y only.
        Vector3f to = new Vector3f(
                (float) (direction.getX() / horizontalLength),
                0f,
                (float) (direction.getZ() / horizontalLength)
        );
        Quaternionf rotation = new Quaternionf().rotationTo(from, to);
        // The translation lifts the model by CUBE_HALF_HEIGHT; a one-tick interpolation smooths
        // the turn between steps.
        Transformation t = new Transformation(
                new Vector3f(0f, (float) CUBE_HALF_HEIGHT, 0f),
                rotation,
                new Vector3f(1f, 1f, 1f),
                new Quaternionf()
        );
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(1);
        display.setTransformation(t);
    }

    private Location computeHeldPosition(Player holder) {
        Location eye = holder.getEyeLocation();
        Vector direction = eye.getDirection().normalize();
        double distance = HELD_CUBE_DISTANCE;
        // Back off from any block hit in the look direction
        RayTraceResult hit = eye.getWorld().rayTraceBlocks(eye, direction, HELD_CUBE_DISTANCE, FluidCollisionMode.NEVER, true);
        if (hit != null) {
            double hitDistance = hit.getHitPosition().distance(eye.toVector());
            // Example: a wall 1.0 away puts the cube at 0.75; a wall closer than 0.25 puts it at
            // the eye.
            distance = Math.max(0.0, hitDistance - HELD_CUBE_WALL_BACKOFF);
        }
        // multiply changes direction itself, which is not used again afterwards.
        Location raw = eye.clone().add(direction.multiply(distance));
        if (raw.getBlock().getType().isSolid()) {
            // target inside a solid block: keep the cube at the player's location instead
            raw = holder.getLocation();
        }
        // X and Z snap to the block centre while Y keeps the raw height, so a held cube moves
        // sideways in whole blocks but vertically smoothly.
        return new Location(raw.getWorld(), raw.getBlockX() + 0.5, raw.getY(), raw.getBlockZ() + 0.5);
    }
}
