package eu.jaltano.area.service.component;

import eu.jaltano.area.Area;
import eu.jaltano.laser.LaserBeam;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.laser.entitydisplay.SegmentLifecycleService;
import eu.jaltano.laser.entitydisplay.SegmentRoutingService;

import java.util.List;

/**
 * Per-tick bridge between the laser simulation and the segment rendering layer.
 *
 * <p>Within a {@link SegmentLifecycleService} tick cycle, this service drains the
 * dying-particles queue from {@link LaserParticleUpdateService} and registers the
 * surviving particles from each area's beams into the {@link SegmentRoutingService}.</p>
 */
public class LaserSegmentUpdateService {

    /**
     * Lazily created without synchronization; getInstance() is expected on a single thread.
     */
    private static LaserSegmentUpdateService INSTANCE;

    private final SegmentLifecycleService lifecycleService = SegmentLifecycleService.getInstance();
    private final SegmentRoutingService routingService = SegmentRoutingService.getInstance();

    private LaserSegmentUpdateService() {
        // Singleton
    }

    public static LaserSegmentUpdateService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LaserSegmentUpdateService();
        }
        return INSTANCE;
    }

    /**
     * Collect laser particles from {@link LaserParticleUpdateService} and render
     * their segments for the given area.
     */
    public void update(Area area) {
        int areaId = area.getAreaId();
        // Without this drain, dying particles would pile up tick after tick when entity display is
        // off.
        if (!lifecycleService.isDisplayEntityEnabled()) {
            // Drain the dying list so it doesn't accumulate, but skip rendering.
            LaserParticleUpdateService.getInstance().drainDyingParticles(areaId);
            return;
        }
        // endTickCycle in the finally block always closes the cycle, even if routing throws.
        lifecycleService.beginTickCycle(area);
        try {
            // Process dying particles before registering the surviving ones.
            List<LaserParticle> dying =
                    LaserParticleUpdateService.getInstance().drainDyingParticles(areaId);
            // Dying particles are handled first so their segments are released before survivors
            // register.
            for (LaserParticle p : dying) {
                // Apply any pending clamp point before handling the death.
                if (p.getPendingClampPoint() != null) {
                    // A pending clamp point is applied before the death is processed, then cleared
                    // so it is not applied twice.
                    routingService.registerAndClamp(p, p.getPendingClampPoint());
                    p.clearPendingClampPoint();
                }
                routingService.onParticleDied(p);
            }

            // Register all surviving particles into the routing service.
            List<LaserBeam> beams = LaserParticleUpdateService.getInstance().getBeamsForArea(areaId);
            // Null when the area has never been updated by the particle service.
            if (beams != null) {
                for (LaserBeam beam : beams) {
                    for (LaserParticle p : beam.getParticles()) {
                        routingService.registerParticle(p);
                    }
                }
            }

        } finally {
            lifecycleService.endTickCycle(area);
        }
    }

    /**
     * Reset the routing and lifecycle state of an area.
     */
    public void reset(Area area) {
        // Routing state is cleared before lifecycle state for this area.
        routingService.reset(area.getAreaId());
        lifecycleService.reset(area);
    }
}
