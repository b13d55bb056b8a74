package eu.jaltano.component.cubedistributor.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDestroyReason;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubedistributor.CubeType;
import eu.jaltano.component.cubedistributor.event.CubeAfterCreateEvent;
import eu.jaltano.component.cubedistributor.event.CubeAfterDestroyEvent;
import eu.jaltano.component.cubedistributor.event.CubeAfterGrabEvent;
import eu.jaltano.component.cubedistributor.event.CubeAfterReleaseEvent;
import eu.jaltano.component.cubedistributor.event.CubeBeforeDestroyEvent;
import eu.jaltano.component.cubedistributor.event.CubeBeforeGrabEvent;
import eu.jaltano.component.cubedistributor.event.CubeBeforeReleaseEvent;
import eu.jaltano.component.cubedistributor.exception.CubeSpawnLocationBlockedException;
import eu.jaltano.component.cubedistributor.form.CubeForms;
import eu.jaltano.component.cubedistributor.form.ICubeForm;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Singleton service orchestrating Cube lifecycle mechanics: creation,
 * destruction, grabbing and releasing, and orientation snapping.
 *
 * Side effects: spawning the {@link ItemDisplay}, displaying the spawn animation,
 * playing the dispense sound and firing the dedicated events.
 *
 */
public final class CubeService {

    /**
     * The interpolation duration of the spawn scale-up, in ticks. It is set on the display at
     * spawn and used when the final transformation is applied.
     */
    private static final int SPAWN_ANIMATION_TICKS = 10;
    private static final float SPAWN_INITIAL_SCALE = 0.1f;
    private static final float SPAWN_FINAL_SCALE = 1f;
    /**
     * Vertical compensation applied to the cube's display transformation
     * translation (+0.25 Y) to centre the rendered model on its location.
     */
    static final float MODEL_VISUAL_Y_OFFSET = 0.25f;
    private static final int SOURCE_SWIRL_PARTICLE_COUNT = 10;
    private static final int DESCENDING_COLUMN_PARTICLE_COUNT = 5;

    private static CubeService INSTANCE = null;

    /**
     * Lazily created with no synchronisation, so the first call is expected on a single thread,
     * such as the server main thread.
     */
    public static CubeService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CubeService();
        }
        return INSTANCE;
    }

    private CubeService() {
    }

    /**
     * Creates a Cube from the given Distributor.
     * Pre-condition: the cube spawn location (the block below the distributor) must not be
     * lava, a solid block (barriers excepted) or occupied by an existing Cube.
     */
    public Cube createCube(CubeDistributor distributor) throws CubeSpawnLocationBlockedException {
        Area area = distributor.getArea();
        Location spawnLocation = computeSpawnLocation(distributor);
        // Validation runs before anything is spawned or registered, so a blocked location leaves
        // no entity, id or event behind.
        validateSpawnLocation(area, spawnLocation);

        ICubeForm form = CubeForms.of(distributor.getCubeType());
        ItemStack itemStack = ItemsFactory.getInstance().getItemStack(form.itemTexture(distributor));

        ItemDisplay display = spawnItemDisplay(spawnLocation, itemStack);
        // The id is drawn only after the display spawns. A failure in spawning therefore consumes
        // no id.
        int cubeId = CubeManager.getInstance().nextCubeId();
        Cube cube = new Cube(cubeId, distributor, distributor.getCubeType(), distributor.getCubeColor(), display, spawnLocation);
        cube.setFormState(form.createState(cube));

        // Registration comes before the animation, sound and after-create event, so listeners can
        // already find the cube in CubeManager.
        CubeManager.getInstance().registerCube(cube);

        playSpawnAnimation(distributor.getComponentLocation(), spawnLocation, display);
        SoundLauncher.playSound(distributor.getComponentLocation(), PlaySoundCause.CUBE_DISPENSED);

        Bukkit.getServer().getPluginManager().callEvent(new CubeAfterCreateEvent(cube));
        return cube;
    }

    /**
     * Destroys the Cube and fires the corresponding events. If a {@link CubeBeforeDestroyEvent}
     * is cancelled, the action is canceled.
     */
    public void destroyCube(Cube cube, CubeDestroyReason reason) {
        CubeBeforeDestroyEvent before = new CubeBeforeDestroyEvent(cube, reason);
        Bukkit.getServer().getPluginManager().callEvent(before);
        if (before.isCancelled()) {
            return;
        }

        // Removal and unregistering happen only after the before-event passes. A cancelled destroy
        // leaves the cube fully intact.
        ItemDisplay display = cube.getItemDisplay();
        if (display != null && !display.isDead()) {
            display.remove();
        }
        CubeManager.getInstance().unregisterCube(cube);

        Bukkit.getServer().getPluginManager().callEvent(new CubeAfterDestroyEvent(cube, reason));
    }

    /**
     * Destroys every cube (of the given type, or every type when {@code null}) whose
     * current block coordinates match the given location. Used by the command layer.
     *
     * @param blockLocation target location — only {@link Location#getWorld()} plus block coordinates
     *                      are read; finer position (yaw, sub-block) is ignored
     * @param typeFilter    cube type to target, or {@code null} for all types
     * @return number of cubes destroyed
     */
    public int destroyCubesAtBlock(Location blockLocation, CubeType typeFilter) {
        int count = 0;
        // destroyCube unregisters cubes while this loop runs. Whether that is allowed depends on
        // getAllCubes returning a collection that tolerates it.
        for (Cube cube : CubeManager.getInstance().getAllCubes()) {
            if (typeFilter != null && cube.getType() != typeFilter) {
                continue;
            }
            if (!sameBlock(cube.getLocation(), blockLocation)) {
                continue;
            }
            // A listener may cancel the destroy, yet the count still increases, so the return
            // value counts attempts rather than confirmed removals.
            destroyCube(cube, CubeDestroyReason.COMMAND);
            count++;
        }
        return count;
    }

    /**
     * Destroys every cube (of the given type, or every type when {@code null}) whose
     * block coordinates lie within the axis-aligned bounding box described by the two
     * blocks on every axis. Used by the command layer.
     *
     * @param world target world
     * @param minX  smallest X block coordinate (inclusive)
     * @param minY  smallest Y block coordinate (inclusive)
     * @param minZ  smallest Z block coordinate (inclusive)
     * @param maxX  largest X block coordinate (inclusive)
     * @param maxY  largest Y block coordinate (inclusive)
     * @param maxZ  largest Z block coordinate (inclusive)
     * @param typeFilter cube type to target, or {@code null} for all types
     * @return number of cubes destroyed
     */
    public int destroyCubesInRegion(World world,
                                    int minX, int minY, int minZ,
                                    int maxX, int maxY, int maxZ,
                                    CubeType typeFilter) {
        int count = 0;
        for (Cube cube : CubeManager.getInstance().getAllCubes()) {
            if (typeFilter != null && cube.getType() != typeFilter) {
                continue;
            }
            Location loc = cube.getLocation();
            // A cube with no world never matches, even though the world argument is used only
            // through equals.
            if (loc.getWorld() == null || !loc.getWorld().equals(world)) {
                continue;
            }
            int bx = loc.getBlockX();
            int by = loc.getBlockY();
            int bz = loc.getBlockZ();
            // Comparing block coordinates, not exact positions, means a cube anywhere inside a
            // boundary block is included.
            if (bx < minX || bx > maxX || by < minY || by > maxY || bz < minZ || bz > maxZ) {
                continue;
            }
            destroyCube(cube, CubeDestroyReason.COMMAND);
            count++;
        }
        return count;
    }

    /**
     * Destroys the cube currently held by each of the given player UUIDs (matching
     * the given type, or every type when {@code null}). This method uses
     * {@link CubeManager#getCubeHeldBy(UUID)} directly.
     *
     * @param holderUuids player UUIDs
     * @param typeFilter  cube type to target, or {@code null} for all types
     * @return number of cubes destroyed
     */
    public int destroyHeldCubes(Collection<UUID> holderUuids, CubeType typeFilter) {
        int count = 0;
        for (UUID holderUuid : holderUuids) {
            Optional<Cube> held = CubeManager.getInstance().getCubeHeldBy(holderUuid);
            if (held.isEmpty()) {
                continue;
            }
            Cube cube = held.get();
            if (typeFilter != null && cube.getType() != typeFilter) {
                continue;
            }
            // The count still increases if a listener cancelled the destroy.
            destroyCube(cube, CubeDestroyReason.COMMAND);
            count++;
        }
        return count;
    }

    private static boolean sameBlock(Location cubeLocation, Location blockLocation) {
        // The cube's world is null-checked first, so calling equals cannot throw on it. A null
        // blockLocation world simply does not match.
        return cubeLocation.getWorld() != null
                && cubeLocation.getWorld().equals(blockLocation.getWorld())
                && cubeLocation.getBlockX() == blockLocation.getBlockX()
                && cubeLocation.getBlockY() == blockLocation.getBlockY()
                && cubeLocation.getBlockZ() == blockLocation.getBlockZ();
    }

    /**
     * Grabs the Cube for the given Player. The cube's velocity is reset to zero.
     */
    public boolean grabCube(Cube cube, Player player) {
        CubeBeforeGrabEvent before = new CubeBeforeGrabEvent(cube, player);
        Bukkit.getServer().getPluginManager().callEvent(before);
        if (before.isCancelled()) {
            return false;
        }

        // The holder is stored on the cube and again in CubeManager's index. Both must change
        // together or getCubeHeldBy will disagree with isHeld.
        cube.setHolder(Optional.of(player.getUniqueId()));
        cube.setLanded(false);
        cube.setVelocity(new Vector(0, 0, 0));
        CubeManager.getInstance().setHolder(cube, player.getUniqueId());

        Bukkit.getServer().getPluginManager().callEvent(new CubeAfterGrabEvent(cube, player));
        return true;
    }

    /**
     * Releases the Cube by the given Player. Only the current holder can release it.
     * The cube takes the player's snapped (16-direction horizontal) orientation and
     * its velocity is reset to zero.
     */
    public boolean releaseCube(Cube cube, Player player) {
        Optional<UUID> currentHolder = cube.getHolder();
        // Only the current holder passes, and this check runs before the event, so a non-holder
        // never fires a before-release event.
        if (currentHolder.isEmpty() || !currentHolder.get().equals(player.getUniqueId())) {
            return false;
        }

        CubeBeforeReleaseEvent before = new CubeBeforeReleaseEvent(cube, player);
        Bukkit.getServer().getPluginManager().callEvent(before);
        if (before.isCancelled()) {
            return false;
        }

        Rotation snappedOrientation = snapTo16Orientations(player.getEyeLocation().getDirection());
        cube.setOrientation(snappedOrientation);
        // The display is rotated before the holder is cleared. The orientation is set even if the
        // display is later found to be null inside applyVisualYawRotation.
        CubePhysicsService.getInstance().applyVisualYawRotation(
                cube.getItemDisplay(), snappedOrientation.toEyeDirection());

        cube.setHolder(Optional.empty());
        CubeManager.getInstance().setHolder(cube, null);
        cube.setVelocity(new Vector(0, 0, 0));
        cube.setLanded(false);

        Bukkit.getServer().getPluginManager().callEvent(new CubeAfterReleaseEvent(cube, player));
        return true;
    }

    /**
     * Snaps a horizontal direction vector to the nearest of 16 cardinal+diagonal
     * directions (multiples of π/8 radians). The vertical direction is flattened
     * to zero (no up/down release).
     */
    private Rotation snapTo16Orientations(Vector direction) {
        // Yaw is measured from +Z, turning toward -X. The Y component is ignored, so looking
        // straight up or down gives atan2(0, 0) = 0 and faces +Z.
        double yaw = Math.atan2(-direction.getX(), direction.getZ());
        double step = Math.PI / 8.0;
        // Example: a yaw of 0.5 rad divided by π/8 (about 0.393) is about 1.27, which rounds to 1,
        // giving a snapped yaw of π/8.
        double snappedYaw = Math.round(yaw / step) * step;
        return new Rotation(0.0, snappedYaw);
    }

    private Location computeSpawnLocation(CubeDistributor distributor) {
        Location dist = distributor.getComponentLocation();
        // The cube is centred in the block directly below the distributor. For a distributor at
        // block y = 64, the spawn is at y = 63.5.
        return new Location(dist.getWorld(), dist.getBlockX() + 0.5, dist.getBlockY() - 1 + 0.5, dist.getBlockZ() + 0.5);
    }

    private void validateSpawnLocation(Area area, Location spawnLocation) throws CubeSpawnLocationBlockedException {
        Block block = spawnLocation.getBlock();
        Material type = block.getType();
        if (type == Material.LAVA) {
            throw new CubeSpawnLocationBlockedException();
        }
        // Barriers are solid but are allowed on purpose, so a barrier in the spawn block does not
        // block spawning.
        if (type != Material.BARRIER && type.isSolid()) {
            throw new CubeSpawnLocationBlockedException();
        }
        for (Cube otherCube : CubeManager.getInstance().getCubesInArea(area.getAreaId())) {
            // Only cubes registered in the same area are checked. A cube from another area
            // occupying this block does not block the spawn.
            if (otherCube.getLocation().getBlock().equals(block)) {
                throw new CubeSpawnLocationBlockedException();
            }
        }
    }

    private ItemDisplay spawnItemDisplay(Location spawnLocation, ItemStack itemStack) {
        Transformation initialTransformation = new Transformation(
                new Vector3f(0f, MODEL_VISUAL_Y_OFFSET, 0f), new AxisAngle4f(),
                new Vector3f(SPAWN_INITIAL_SCALE, SPAWN_INITIAL_SCALE, SPAWN_INITIAL_SCALE), new AxisAngle4f());
        // Setup runs in the spawn callback so the display first appears already small and with its
        // interpolation configured.
        return spawnLocation.getWorld().spawn(spawnLocation, ItemDisplay.class, entity -> {
            entity.setItemStack(itemStack);
            entity.setTransformation(initialTransformation);
            // The initial scale is applied at once. Interpolation only takes effect for the final
            // transformation, which is set on the next tick.
            entity.setInterpolationDelay(0);
            entity.setInterpolationDuration(SPAWN_ANIMATION_TICKS);
        });
    }

    /**
     * Plays the spawn burst of particles and schedules the display scale-up animation
     * for the next tick.
     */
    private void playSpawnAnimation(Location distributorLocation, Location spawnLocation, ItemDisplay display) {
        Transformation finalTransformation = new Transformation(
                new Vector3f(0f, MODEL_VISUAL_Y_OFFSET, 0f), new AxisAngle4f(),
                new Vector3f(SPAWN_FINAL_SCALE, SPAWN_FINAL_SCALE, SPAWN_FINAL_SCALE), new AxisAngle4f());
        // The change is deferred one tick so the client sees the small scale first and can
        // interpolate from it. Otherwise the two changes could merge into one with no animation.
        Bukkit.getScheduler().runTask(JaltaNoPlugin.getInstance(), () -> {
            // The cube may have been destroyed before the next tick, so the transformation is
            // applied only to a still-valid display.
            if (display.isValid()) {
                display.setTransformation(finalTransformation);
            }
        });

        World world = spawnLocation.getWorld();
        if (world == null) {
            return;
        }
        Location sourceCenter = new Location(world,
                distributorLocation.getBlockX() + 0.5,
                distributorLocation.getBlockY() + 0.2,
                distributorLocation.getBlockZ() + 0.5);
        world.spawnParticle(Particle.PORTAL, sourceCenter, SOURCE_SWIRL_PARTICLE_COUNT, 0.2, 0.0, 0.2, 0.5);

        double dy = sourceCenter.getY() - spawnLocation.getY();
        for (int i = 1; i <= DESCENDING_COLUMN_PARTICLE_COUNT; i++) {
            // t runs from 1/6 to 5/6, so the five particles sit strictly between the spawn point
            // and the source. With a spawn at y = 63.5 and a source at 64.2, they fall at roughly
            // 63.62 to 64.08.
            double t = i / (double) (DESCENDING_COLUMN_PARTICLE_COUNT + 1);
            Location step = new Location(world,
                    spawnLocation.getX(),
                    spawnLocation.getY() + dy * t,
                    spawnLocation.getZ());
            world.spawnParticle(Particle.END_ROD, step, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

}
