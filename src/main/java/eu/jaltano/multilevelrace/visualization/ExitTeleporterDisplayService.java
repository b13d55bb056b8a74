package eu.jaltano.multilevelrace.visualization;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.laser.entitydisplay.DisplayEntityFactory;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.manager.ExitTeleporterRef;
import eu.jaltano.multilevelrace.manager.RaceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.joml.Matrix4f;

/**
 * Façade for the exit-teleporter visualization feature.
 *
 * Spawns and despawns the display-entity structure that materializes
 * every {@link ExitTeleporterRef} in the world (the gold shape from
 * {@link ExitTeleporterDisplayModel}). The structure is purely cosmetic — the player crosses the teleporter
 * through {@link eu.jaltano.multilevelrace.task.RaceExitTeleporterDetectionTask},
 * not via any Bukkit event on the display.
 *
 * <p>Layout : a single ItemDisplay (parent/root) + 3 passenger BlockDisplays :
 * <ul>
 *   <li>Root is the ItemDisplay; it has no item and only its tag identifies it.</li>
 *   <li>Each child is a BlockDisplay with the
 *       {@link ExitTeleporterDisplayModel#MATERIAL gold block} and its own
 *       {@link BlockDisplay#setTransformationMatrix(Matrix4f) transformation matrix}
 *       (built at spawn time from a flattened float[16]).</li>
 *   <li>The passengers are then mounted on the root so they follow when the
 *       root moves. The rotation task only writes the ROOT's yaw.</li>
 * </ul>
 */
public final class ExitTeleporterDisplayService {

    private static ExitTeleporterDisplayService INSTANCE;

    private ExitTeleporterDisplayService() {
        // No-op.
    }

    public static ExitTeleporterDisplayService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExitTeleporterDisplayService();
        }
        return INSTANCE;
    }

    /**
     * Spawns the display-entity structure for one exit-teleporter, in the world's
     * {@link ExitTeleporterRef#world()}, at the centre of the block at
     * {@link ExitTeleporterRef#x()}/{@link ExitTeleporterRef#y()}/{@link ExitTeleporterRef#z()}.
     *
     * <p>Idempotent — if a root with the same key is already in the registry, this is a no-op.
     * Nothing is spawned when the world is missing or the chunk is not loaded.</p>
     *
     * @param ref the exit-teleporter to visualize
     */
    public void spawn(ExitTeleporterRef ref) {
        World world = Bukkit.getWorld(ref.world());
        if (world == null) {
            return;
        }
        // Arithmetic shift gives the chunk index, also for negatives: x = -1 gives chunk -1, x =
        // 17 gives chunk 1.
        int chunkX = ref.x() >> 4;
        int chunkZ = ref.z() >> 4;
        if (!world.isChunkLoaded(chunkX, chunkZ)) {
            // Spawned later, when the chunk loads.
            return;
        }
        ExitTeleporterDisplayRegistry registry = ExitTeleporterDisplayRegistry.getInstance();
        // Duplicate check by key makes spawn() idempotent, which respawnAll() and chunk loads rely
        // on.
        if (registry.findUuid(ref.buildId(), ref.levelOrderIndex(), ref.copyIndex()) != null) {
            // Already spawned.
            return;
        }
        // Offset by 0.5 so the structure is centred in the block rather than on its corner.
        Location centre = new Location(
                world,
                ref.x() + 0.5d,
                ref.y() + 0.5d,
                ref.z() + 0.5d);
        ItemDisplay root = DisplayEntityFactory.spawnTaggedDisplay(world, centre, ItemDisplay.class,
                ExitTeleporterDisplayModel.ROOT_TAG, anchor -> {
                    // No item — the root acts as a coordinate anchor + rotation handle.
                });
        List<BlockDisplay> children = new ArrayList<>(3);
        children.add(spawnChild(world, centre, "bottom", ExitTeleporterDisplayModel.BOTTOM_TRANSFORMATION));
        children.add(spawnChild(world, centre, "left", ExitTeleporterDisplayModel.LEFT_TRANSFORMATION));
        children.add(spawnChild(world, centre, "right", ExitTeleporterDisplayModel.RIGHT_TRANSFORMATION));
        // Register before mounting so the teleporter is already known to the registry.
        List<UUID> childUuids = new ArrayList<>(3);
        for (BlockDisplay child : children) {
            childUuids.add(child.getUniqueId());
        }
        // Registered before the mount so the rotation task and despawn() already track these
        // entities during the one-tick gap.
        registry.register(ref, root.getUniqueId(), childUuids);
        // Mount the passengers on the next tick.
        Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
            // If the root vanished during the tick, the children would otherwise be left behind
            // untracked.
            if (root.isDead() || !root.isValid()) {
                // Root is gone — clean up anything that survived and bail.
                for (BlockDisplay part : children) {
                    if (!part.isDead()) {
                        part.remove();
                    }
                }
                registry.unregister(root.getUniqueId());
                return;
            }
            for (BlockDisplay part : children) {
                // Dead children are skipped instead of mounted; they stay listed in the registry.
                if (!part.isDead()) {
                    root.addPassenger(part);
                }
            }
        }, 1L);
    }

    /**
     * Despawns and unregisters the display structure for one teleporter, using
     * its (buildId, levelOrderIndex, copyIndex) triple.
     *
     * <p>No-op if the triple has no registered display.</p>
     *
     * @param buildId the build id
     * @param levelOrderIndex the level order index of the teleporter
     * @param copyIndex the copy index
     */
    public void despawnByKey(int buildId, int levelOrderIndex, int copyIndex) {
        UUID rootUuid = ExitTeleporterDisplayRegistry.getInstance()
                .findUuid(buildId, levelOrderIndex, copyIndex);
        if (rootUuid != null) {
            despawn(rootUuid);
        }
    }

    /**
     * Despawns the given root + its passengers and unregisters from the registry.
     *
     * @param rootUuid UUID of the root ItemDisplay entity to remove
     */
    public void despawn(UUID rootUuid) {
        ExitTeleporterDisplayRegistry registry = ExitTeleporterDisplayRegistry.getInstance();
        // Children are removed first, while the root's children list is still in the registry.
        List<UUID> childUuids = registry.getChildren(rootUuid);
        for (UUID childUuid : childUuids) {
            Entity child = Bukkit.getEntity(childUuid);
            if (child != null && !child.isDead()) {
                child.remove();
            }
        }
        Entity root = Bukkit.getEntity(rootUuid);
        if (root != null && !root.isDead()) {
            root.remove();
        }
        // Unregisters even when the entities were already gone, so stale entries are cleared.
        registry.unregister(rootUuid);
    }

    /**
     * Despawns every registered teleporter display for the given build.
     *
     * @param buildId the build id
     */
    public void despawnForBuild(int buildId) {
        // Iterates a copy since despawn() unregisters entries from the registry.
        List<Map.Entry<UUID, ExitTeleporterRef>> snapshot =
                ExitTeleporterDisplayRegistry.getInstance().snapshot();
        for (Map.Entry<UUID, ExitTeleporterRef> e : snapshot) {
            if (e.getValue().buildId() == buildId) {
                despawn(e.getKey());
            }
        }
    }

    /**
     * Spawns the display of every exit-teleporter of every build whose chunk is
     * currently loaded, and logs how many were spawned.
     */
    public void respawnAll() {
        int spawned = 0;
        for (Build build : RaceManager.getInstance().findAll()) {
            if (build.getId() == null) {
                continue;
            }
            for (ExitTeleporterRef ref : RaceManager.getInstance().getExitTeleporters(build.getId())) {
                // A spawn counts only if the registry grew; skipped spawns (unloaded chunk,
                // missing world, already present) leave the size unchanged.
                int sizeBefore = ExitTeleporterDisplayRegistry.getInstance().snapshot().size();
                spawn(ref);
                if (ExitTeleporterDisplayRegistry.getInstance().snapshot().size() > sizeBefore) {
                    spawned++;
                }
            }
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO,
                "Race exit-teleporter visualization: spawned {0} entity set(s) at startup (others will be spawned when their chunk loads).",
                spawned);
    }

    // ------------------------------------------------------------------ //
    // Sub-step: spawn one BlockDisplay part.
    // ------------------------------------------------------------------ //
    /**
     * Spawns one gold block display child and applies its transformation, built from
     * the part's translation, length, thickness and Z rotation.
     *
     * @param world the parent {@link World}
     * @param centre the {@link Location} at which to spawn the display
     * @param partName the name of the element (bottom, left, right ...)
     * @param transformation the transformation parameters float array
     * @return the display entity itself
     */
    private BlockDisplay spawnChild(World world, Location centre, String partName, float[] transformation) {
        float midX = transformation[3];
        float midY = transformation[7];
        float midZ = transformation[11];
        // Length is the norm of the first column: for the bottom bar sqrt(2.25² + 0²) = 2.25.
        float sideLength = (float)Math.sqrt(transformation[0] * transformation[0] + transformation[4] * transformation[4]);
        // Thickness is the norm of the second column: for the left bar sqrt(0.09743² + 0.05625²) ≈
        // 0.1125.
        float thickness = (float)Math.sqrt(transformation[1] * transformation[1] + transformation[5] * transformation[5]);
        // The angle comes from the first column; for the left bar atan2(1.9486, 1.125) ≈ 60°.
        float theta = (float)Math.atan2(transformation[4], transformation[0]);

        // In order: translate to the mid point of the bar, rotate around Z to set its angle,
        // scale to the bar's dimensions, then centre the unit block on the origin.
        Matrix4f matrix = new Matrix4f()
                .translate(midX, midY, midZ)
                .rotateZ(theta)
                .scale(sideLength, thickness, thickness)
                .translate(-0.5f, -0.5f, -0.5f);
        String childTag = ExitTeleporterDisplayModel.ROOT_TAG + ExitTeleporterDisplayModel.TAG_SEPARATOR + partName;
        // Every part spawns at the block centre; its offset lives entirely in the transformation,
        // so it rotates with the root around that centre.
        return DisplayEntityFactory.spawnTaggedDisplay(world, centre, BlockDisplay.class, childTag, bd -> {
            bd.setBlock(ExitTeleporterDisplayModel.MATERIAL.createBlockData());
            bd.setTransformationMatrix(matrix);
        });
    }
}
