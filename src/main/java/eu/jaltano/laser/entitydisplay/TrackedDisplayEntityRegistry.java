/*
 * Collects, into one set, the UUIDs of display entities in a world that the laser segments,
 * segment merges, portals, player preview renderers, cube pressure plates, emancipation grids and
 * exit teleporters track, so the result tells which displays in that world belong to one of them.
 */
package eu.jaltano.laser.entitydisplay;

import eu.jaltano.component.common.preview.AbstractPlayerDisplayRenderer;
import eu.jaltano.component.cubepressureplate.CubePressurePlateDisplayRegistry;
import eu.jaltano.component.emancipationgrid.renderer.EmancipationGridDisplayRegistry;
import eu.jaltano.component.portal.PortalManager;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayRegistry;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.World;

public final class TrackedDisplayEntityRegistry {

    private TrackedDisplayEntityRegistry() {
    }

    /**
     * Returns a new mutable set on each call; duplicates across sources collapse, and the order of
     * queries does not affect the result.
     */
    public static Set<UUID> collectForWorld(World world) {
        Set<UUID> tracked = new HashSet<>();
        tracked.addAll(SegmentLifecycleService.getInstance().collectTrackedEntityUUIDs(world));
        tracked.addAll(SegmentMergeService.getInstance().collectTrackedEntityUUIDs(world));
        tracked.addAll(PortalManager.getInstance().collectTrackedEntityUUIDs(world));
        tracked.addAll(AbstractPlayerDisplayRenderer.collectTrackedEntityUUIDs(world));
        tracked.addAll(CubePressurePlateDisplayRegistry.collectTrackedEntityUUIDs(world));
        tracked.addAll(EmancipationGridDisplayRegistry.collectTrackedEntityUUIDs(world));
        tracked.addAll(ExitTeleporterDisplayRegistry.getInstance().collectForWorld(world));
        return tracked;
    }
}
