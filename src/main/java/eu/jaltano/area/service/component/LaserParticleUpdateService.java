package eu.jaltano.area.service.component;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.logger.Logger;
import eu.jaltano.common.temporaryblock.TemporaryBlockType;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.cubedistributor.service.CubeLaserInteractionService;
import eu.jaltano.component.laserreceiver.LaserReceiver;
import eu.jaltano.laser.LaserBeam;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.data.type.Light;

/**
 * Service responsible for laser particle simulation and update logic.
 * Manages laser beam state across ticks, particle lifecycle, and particle
 * visual effects.
 */
public class LaserParticleUpdateService {

    /**
     * Resolved once when the class loads, so the plugin instance must already exist before the
     * first call to getInstance().
     */
    private static final Logger DIAG_LOG = JaltaNoPlugin.getInstance().getJaltaNoLogger();

    // Damage and visual effects are applied once every N ticks
    private static final int LASER_DAMAGE_FREQUENCY = 5;
    /**
     * With a counter cycling 1..4 then 0, effects fire on one tick in four per area; damage
     * likewise fires one tick in five.
     */
    private static final int LASER_SHOW_FREQUENCY = 4;

    // Squared max center-to-center gap between consecutive particles of one beam (0.75 blocks)
    private static final double MAX_SEGMENT_GAP_SQUARED = 0.5625;

    /**
     * Lazily created without synchronization, so getInstance() is expected to be called from a
     * single thread only.
     */
    private static LaserParticleUpdateService INSTANCE = null;

    /**
     * Shared across all areas and only used as a label in diagnostic logs; it advances once per
     * update() of any area.
     */
    private int tickCounter = 0;

    // Zone-specific effect tracking
    private final Map<Integer, Integer> zoneDamageLooper = new HashMap<>();
    /**
     * Per-area counters, so areas updated on different ticks keep independent effect phases; a
     * missing entry counts as zero.
     */
    private final Map<Integer, Integer> zoneShowLooper = new HashMap<>();

    /**
     * Beams grouped by area ID.
     */
    private final Map<Integer, List<LaserBeam>> areaBeams = new HashMap<>();

    /**
     * Particles that died this tick, grouped by area ID, awaiting downstream teardown.
     * Drained by {@link #drainDyingParticles(int)} during LaserSegmentUpdateService.update().
     */
    private final Map<Integer, List<LaserParticle>> dyingParticles = new HashMap<>();

    /**
     * Singleton pattern for LaserParticleUpdateService
     *
     * @return singleton service instance
     */
    public static LaserParticleUpdateService getInstance() {
        // Not thread-safe; two threads racing here could create two instances.
        if (null == INSTANCE) {
            INSTANCE = new LaserParticleUpdateService();
        }
        return INSTANCE;
    }

    /**
     * Prevent external instantiation - singleton pattern
     */
    private LaserParticleUpdateService() {
        // Empty - singleton
    }

    /**
     * Get all active laser particles for a given area.
     * Flattens particles from all beams in the area.
     *
     * @param areaId the area to query
     * @return unmodifiable snapshot of active particles, or empty list if no active particles
     */
    public List<LaserParticle> getParticlesForArea(int areaId) {
        List<LaserBeam> beams = areaBeams.get(areaId);
        if (beams == null) {
            // Returned when the area was never updated or was reset; once the list exists, an
            // empty beam list yields an empty result from the stream instead.
            return java.util.Collections.emptyList();
        }
        return beams.stream()
                .flatMap(b -> b.getParticles().stream())
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Get active particles lineage to the given set of sourceComponentIds.
     * A particle has lineage if any of its originSenderIds exists in the inputSourceIds (has at least one common value).
     *
     * @param areaId the area to query
     * @param originSenderIds set of origin sender IDs to look for in particles
     * @return list of laser particles with at least one matching origin sender ID
     */
    public List<LaserParticle> getParticlesByOriginSenderIds(int areaId, Set<Integer> originSenderIds) {
        // Creates an empty beam list for an unknown area as a side effect, unlike
        // getParticlesForArea.
        List<LaserBeam> beams = getOrCreateBeams(areaId);
        List<LaserParticle> result = new ArrayList<>();
        for (LaserBeam beam : beams) {
            for (LaserParticle p : beam.getParticles()) {
                // Keeps the particle when it shares at least one origin sender id; an empty query
                // set never matches.
                if (!java.util.Collections.disjoint(p.getOriginSenderIds(), originSenderIds)) {
                    result.add(p);
                }
            }
        }
        // Include dying particles still inside the area.
        List<LaserParticle> dying = dyingParticles.get(areaId);
        if (dying != null) {
            for (LaserParticle p : dying) {
                // Dying particles are only reported while still within the area bounds, so one
                // that left the area is excluded even if its lineage matches.
                if (!java.util.Collections.disjoint(p.getOriginSenderIds(), originSenderIds)
                        && p.getArea().containsLocation(p.getLocation())) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    /**
     * Add a laser particle to the area's beams.
     * Extends the first beam that accepts the new particle (backwards growth),
     * or creates a new single-particle beam if no beam can accept it.
     *
     * <p>While existing particles are being updated (mid-tick), the particle is deferred
     * to the pending list and merged after {@code updateAndSplitBeam()} completes.</p>
     *
     * @param area          the area; used to determine areaId
     * @param laserParticle the laser particle to add
     */
    public final void addLaserParticle(Area area, LaserParticle laserParticle) {
        // Non-null only while updateExistingParticles runs; adding to beams directly then would
        // mutate lists being iterated or soon replaced.
        if (pendingMidTickParticles != null) {
            pendingMidTickParticles.add(laserParticle);
            return;
        }
        List<LaserBeam> beams = getOrCreateBeams(area.getAreaId());
        for (LaserBeam beam : beams) {
            // Only the first accepting beam gets the particle, so beam order decides which beam
            // grows when several would accept.
            if (beam.tryAddFirst(laserParticle)) {
                return;
            }
        }
        beams.add(new LaserBeam(laserParticle));
    }

    /** Live beam list for an area, or {@code null} if none exists. */
    public List<LaserBeam> getBeamsForArea(int areaId) {
        // Returns the live list, so callers see later changes and must not hold it across update()
        // calls.
        return areaBeams.get(areaId);
    }

    /**
     * Drain and return the list of particles that died during the most recent
     * {@link #update(Area)} call for the given area. Called once per tick by
     * {@link LaserSegmentUpdateService}. Returns an immutable empty list if none.
     */
    public List<LaserParticle> drainDyingParticles(int areaId) {
        // Removing rather than reading guarantees each dying particle is handed out only once.
        List<LaserParticle> result = dyingParticles.remove(areaId);
        return result != null ? result : Collections.emptyList();
    }

    /**
     * Update all laser particles for an area.
     * This includes:
     * - Updating existing particles and splitting beams at gaps
     * - Creating new particles from emitting components
     * - Showing the corner particles of laser receivers
     *
     * <p>Entity-based segment rendering is handled by {@link LaserSegmentUpdateService}.</p>
     *
     * @param area the area containing the lasers to update
     * @see LaserSegmentUpdateService#update(Area)
     */
    public void update(Area area) {
        int areaId = area.getAreaId();
        tickCounter++;
        // Message arguments use positional placeholders, {0} for the tick and {1} for the area.
        DIAG_LOG.finest("[DIAG-TICK] ═══ TICK {0} ═══ areaId={1} ═══ BEGIN", tickCounter, areaId);
        int damageLooper = zoneDamageLooper.getOrDefault(areaId, 0);
        // Pre-incremented before the test, so a fresh area first fires damage on its fifth update
        // and effects on its fourth.
        damageLooper = (damageLooper + 1) % LASER_DAMAGE_FREQUENCY;
        zoneDamageLooper.put(areaId, damageLooper);
        int showLooper = zoneShowLooper.getOrDefault(areaId, 0);
        showLooper = (showLooper + 1) % LASER_SHOW_FREQUENCY;
        zoneShowLooper.put(areaId, showLooper);
        boolean damageFlag = damageLooper == 0;
        boolean showFlag = showLooper == 0;

        if (showFlag) {
            // Light blocks refreshed during this cycle are collected between beginCycle and
            // endCycle; the finally block guarantees the cycle is closed even if an update throws.
            TemporaryBlockService.getInstance().beginCycle(areaId, TemporaryBlockType.LIGHT);
        }

        try {
            // Update existing laser particles and split beams where needed.
            // New particles added mid-tick are deferred via pendingMidTickParticles.
            updateExistingParticles(areaId, damageFlag, showFlag);

            // Create new particles from components (may extend existing beams or create new ones)
            createEmitterParticles(area);

            // Show particles for laser receivers (corners) — only with effects
            if (showFlag) {
                // Runs after particle creation so receiver light blocks join the same light cycle
                // as laser particles.
                showLaserReceiversCornersParticles(area);
            }
        } finally {
            if (showFlag) {
                TemporaryBlockService.getInstance().endCycle(areaId, TemporaryBlockType.LIGHT);
            }
        }
        // Runs after the light cycle has ended, so it sees the final beam layout for this tick.
        logTickSummary(areaId);
    }

    /**
     * Reset laser system for an area.
     * Removes all laser particles and related tracking data.
     *
     * @param area the area to reset
     */
    public void reset(Area area) {
        // Particles are cleared before the segment layer resets so no dying particle survives to
        // be drained after the reset.
        clearLaserParticles(area);
        LaserSegmentUpdateService.getInstance().reset(area);
        resetLoopers(area.getAreaId());
        // Removing the list entirely means the next query recreates a fresh empty list for this
        // area.
        areaBeams.remove(area.getAreaId());
    }

    /**
     * Clear all laser particles from an area.
     *
     * @param area the area to clear
     */
    public void clearLaserParticles(Area area) {
        List<LaserBeam> beams = areaBeams.get(area.getAreaId());
        if (beams != null) {
            // Clears in place because other holders of the live list (getBeamsForArea) should see
            // it empty.
            beams.clear();
        }
        // Dropped undrained, so the segment layer never receives teardown for these particles.
        dyingParticles.remove(area.getAreaId());
    }

    /**
     * Reset TickEffect loopers for an area.
     *
     * @param areaId the area ID to reset loopers for
     */
    public void resetLoopers(int areaId) {
        zoneDamageLooper.remove(areaId);
        zoneShowLooper.remove(areaId);
    }

    // ----------------------------------------------------------------
    // Internal update pipeline
    // ----------------------------------------------------------------

    /**
     * Particles added while existing particles are being updated are collected here
     * and added to beams in a deferred second pass, AFTER
     * {@link #updateAndSplitBeam} has populated new beam structures.
     */
    private List<LaserParticle> pendingMidTickParticles;

    /**
     * Update all existing particles, detect beam-breaking gaps, and split particles
     * into independently flying beams where necessary.
     *
     * <ul>
     *   <li>{@code beam.captureOriginals()} is called before iteration.</li>
     *   <li>Dead particles are <em>removed</em> from the beam list and queued in
     *       {@link #dyingParticles} for downstream teardown.</li>
     *   <li>Between each surviving consecutive pair check: if the colours differ or
     *       {@code distanceSquared > MAX_SEGMENT_GAP_SQUARED}, the beam is split at that point.</li>
     * </ul>
     */
    private void updateExistingParticles(int areaId, boolean damageFlag, boolean showFlag) {
        // Only the beams present at the start are updated; initialSize guards against growth of
        // the list during the pass.
        List<LaserBeam> beams = getOrCreateBeams(areaId);
        int initialSize = beams.size();
        // Switches addLaserParticle into deferred mode for the rest of this pass.
        pendingMidTickParticles = new ArrayList<>();
        List<LaserBeam> processed = new ArrayList<>(initialSize);
        for (int i = 0; i < initialSize; i++) {
            processed.addAll(updateAndSplitBeam(beams.get(i), damageFlag, showFlag));
        }
        // Pass 2: merge deferred mid-tick particles into the processed beams,
        // or start a new beam for each particle no beam accepts.
        List<LaserParticle> pending = pendingMidTickParticles;
        // Reset before merging so adds made after this point go straight to beams again.
        pendingMidTickParticles = null;
        if (!pending.isEmpty()) {
            DIAG_LOG.finest("[DIAG-PENDING] Flushing {0} deferred mid-tick particles", pending.size());
        }
        int mergedCount = 0;
        int newBeamCount = 0;
        for (LaserParticle particle : pending) {
            boolean merged = false;
            for (LaserBeam beam : processed) {
                // Merged only into beams produced this tick, so deferred particles attach to
                // post-split beams rather than to stale ones.
                if (beam.tryAddFirst(particle)) {
                    merged = true;
                    break;
                }
            }
            if (merged) {
                mergedCount += 1;
            } else {
                newBeamCount += 1;
                processed.add(new LaserBeam(particle));
            }
        }
        if (!pending.isEmpty()) {
            DIAG_LOG.finest("[DIAG-PENDING] merged={0} newBeams={1}", mergedCount, newBeamCount);
        }
        // A beam whose every particle died is kept by updateAndSplitBeam and only dropped here.
        processed.removeIf(LaserBeam::isEmpty);
        // Replaced in place so the list object held in areaBeams and by outside callers stays the
        // same.
        beams.clear();
        beams.addAll(processed);
    }

    /**
     * Update every particle in a beam and return the resulting list of sub-beams.
     *
     * <p>The original beam holds all surviving particles for the first continuous segment.
     * Additional sub-beams are created when a gap exists between consecutive particles.</p>
     *
     * <p>When a particle dies, it is added to {@link #dyingParticles} for downstream
     * teardown (segment release) and the next surviving particle starts a new segment.</p>
     *
     * @return one or more beams (never null, never empty)
     */
    private List<LaserBeam> updateAndSplitBeam(LaserBeam beam, boolean damageFlag, boolean showFlag) {
        // Must run before particles move, so the beam's original color and direction reflect the
        // state before this tick's updates.
        beam.captureOriginals();

        List<LaserParticle> particles = beam.getParticles();
        ListIterator<LaserParticle> it = particles.listIterator();

        List<LinkedList<LaserParticle>> segments = new ArrayList<>();
        LinkedList<LaserParticle> current = new LinkedList<>();
        LaserParticle prev = null;
        boolean prevWasRemoved = false;
        boolean hasSplit = false;

        while (it.hasNext()) {
            LaserParticle p = it.next();
            // Updating has side effects (movement, damage on damage ticks, effects on show ticks),
            // so every particle is updated exactly once per tick.
            boolean alive = p.update(damageFlag, showFlag);

            if (!alive) {
                // Particle died: defer for teardown by LaserSegmentUpdateService.
                int particleAreaId = p.getArea().getAreaId();
                // Filed under the particle's own area id, which may differ from the area whose
                // beams are being updated.
                dyingParticles.computeIfAbsent(particleAreaId, k -> new ArrayList<>()).add(p);
                // Remove it; the next surviving particle starts a new segment.
                it.remove();
                if (!current.isEmpty()) {
                    // A death only forces a split when a segment is already open; leading dead
                    // particles start nothing.
                    prevWasRemoved = true;
                }
                continue;
            }

            // Splits after any removed particle even if the neighbours are still continuous.
            boolean needsSplit = prevWasRemoved || (prev != null && !isContinuous(prev, p));
            if (needsSplit && !current.isEmpty()) {
                hasSplit = true;
                segments.add(current);
                current = new LinkedList<>();
            }

            prevWasRemoved = false;
            current.add(p);
            prev = p;
        }

        // No particles and no completed segments — beam fully dead.
        if (current.isEmpty() && segments.isEmpty()) {
            // All particles died; the empty beam is returned and pruned later by the caller.
            return List.of(beam);
        }

        if (!current.isEmpty()) {
            segments.add(current);
        }

        if (!hasSplit) {
            // No split occurred, so the beam already holds exactly the survivors because dead ones
            // were removed via the iterator.
            return List.of(beam);
        }

        // Segment 0 stays in the original beam.
        LinkedList<LaserParticle> first = segments.get(0);
        // Rebuilds the original beam with only its first segment; the other segments move to new
        // beams.
        beam.getParticles().clear();
        beam.getParticles().addAll(first);
        for (LaserParticle p : first) {
            // Surviving particles of segment 0 are pointed back at the original beam.
            p.setBeam(beam);
        }

        // Segments 1..n become new independent beams.
        List<LaserBeam> result = new ArrayList<>(segments.size());
        result.add(beam);
        for (int i = 1; i < segments.size(); i++) {
            result.add(new LaserBeam(segments.get(i)));
        }
        return result;
    }

    /**
     * Returns {@code true} if two consecutive particles have the same colour and
     * are close enough to belong to the same beam.
     *
     * <p>Particles more than √0.5625 = 0.75 blocks apart are not continuous.</p>
     */
    private boolean isContinuous(LaserParticle p1, LaserParticle p2) {
        // Reference comparison, not equals, so two equal but distinct color objects count as a
        // colour change.
        if (p1.getColor() != p2.getColor()) return false;

        Location loc1 = p1.getLocation();
        Location loc2 = p2.getLocation();
        // Squared distance avoids a square root: particles 0.8 blocks apart give 0.64 > 0.5625 and
        // split the beam.
        if (loc1.distanceSquared(loc2) > MAX_SEGMENT_GAP_SQUARED) return false;

        return true;
    }

    // ----------------------------------------------------------------
    // Emitter particle creation
    // ----------------------------------------------------------------

    /**
     * Create new laser particles from all emitting components in the area.
     * Calls {@link IComponent#produceLaser()} and delegates to
     * {@link #addEmitterParticle} for each produced particle.
     *
     * @param area the area containing emitting components
     */
    private void createEmitterParticles(Area area) {
        // Runs after existing particles have moved, so new particles are added at beam heads in
        // their post-update positions.
        for (IComponent component : area.getComponents()) {
            Set<LaserParticle> produced = component.produceLaser();
            for (LaserParticle particle : produced) {
                addEmitterParticle(area, particle);
            }
        }
        // Advance the cube laser interaction state every tick
        CubeLaserInteractionService.getInstance().tick(area);
        // Add the lasers produced by cubes
        for (LaserParticle particle : CubeLaserInteractionService.getInstance().produceCubeLasers(area)) {
            addEmitterParticle(area, particle);
        }
    }

    /**
     * Add a component-emitted particle to the area's beams.
     * Extends the first beam that accepts it (backwards growth), or creates a new beam.
     */
    private void addEmitterParticle(Area area, LaserParticle particle) {
        List<LaserBeam> beams = getOrCreateBeams(area.getAreaId());
        for (LaserBeam beam : beams) {
            if (beam.tryAddFirst(particle)) return;
        }
        beams.add(new LaserBeam(particle));
    }

    /**
     * Display visual particle effects at the corners of non-activated laser receivers.
     *
     * @param area the area to process
     */
    private void showLaserReceiversCornersParticles(Area area) {
        // Only receivers that are not activated display corner particles.
        area.getComponents().stream()
                .filter(component -> component.getComponentType().equals(ComponentType.LASER_RECEIVER))
                .map(LaserReceiver.class::cast)
                .filter(laserReceiver -> !laserReceiver.isActivated())
                .forEach(laserReceiver -> {
                    // A light level of zero means no light block is placed.
                    if (LaserParticle.IS_LASER_EMITS_LIGHT && laserReceiver.getLightLevel() != 0) {
                        Light lightBlockData = (Light) Material.LIGHT.createBlockData();
                        lightBlockData.setLevel(laserReceiver.getLightLevel());
                        TemporaryBlockService.getInstance().refreshBlock(laserReceiver.getComponentLocation(), area.getAreaId(), TemporaryBlockType.LIGHT, lightBlockData);
                    }
                    Color color = laserReceiver.getCornersColor().getBukkitColor();
                    laserReceiver.getParticleDisplayLocations().forEach(location
                            -> LaserParticle.playEffect(location, Particle.REDSTONE, color));
                });
    }

    // ----------------------------------------------------------------
    // Beam helpers
    // ----------------------------------------------------------------

    /**
     * Get or create the beam list for an area.
     *
     * @return live reference to the area's beam list (never null, may be empty)
     */
    private List<LaserBeam> getOrCreateBeams(int areaId) {
        return areaBeams.computeIfAbsent(areaId, k -> new ArrayList<>());
    }

    /**
     * Log a structured per-tick summary of all beams and their particles.
     * Returns early unless the diagnostic log level is FINEST or finer.
     */
    private void logTickSummary(int areaId) {
        // Skips all summary work, including iteration, unless FINEST logging is enabled.
        if (DIAG_LOG.getLogLevel().intValue() > Level.FINEST.intValue()) {
            return;
        }
        List<LaserBeam> beams = areaBeams.get(areaId);
        if (beams == null || beams.isEmpty()) {
            DIAG_LOG.finest("[DIAG-TICK] ═══ TICK {0} ═══ areaId={1} ═══ END | NO BEAMS", tickCounter, areaId);
            return;
        }
        int totalParticles = 0;
        for (LaserBeam b : beams) {
            totalParticles += b.getParticles().size();
        }
        DIAG_LOG.finest("[DIAG-TICK] ═══ TICK {0} ═══ areaId={1} ═══ END | beams={2} totalParticles={3}",
                tickCounter, areaId, beams.size(), totalParticles);
        for (int b = 0; b < beams.size(); b += 1) {
            LaserBeam beam = beams.get(b);
            List<LaserParticle> particles = beam.getParticles();
            int size = particles.size();
            // Safe because empty beams were removed at the end of updateExistingParticles.
            LaserParticle head = particles.get(0);
            LaserParticle tail = particles.get(size - 1);
            DIAG_LOG.finest(
                    "[DIAG-SUMMARY]   beam[{0}] srcId={1} color={2} dir=({3},{4},{5}) particles={6} head=({7},{8},{9}) tail=({10},{11},{12})",
                    b,
                    beam.getSourceComponentId(),
                    beam.getOriginalColor(),
                    fmtD(beam.getOriginalDirection().getX()), fmtD(beam.getOriginalDirection().getY()), fmtD(beam.getOriginalDirection().getZ()),
                    size,
                    fmtD(head.getLocation().getX()), fmtD(head.getLocation().getY()), fmtD(head.getLocation().getZ()),
                    fmtD(tail.getLocation().getX()), fmtD(tail.getLocation().getY()), fmtD(tail.getLocation().getZ())
            );
            for (int p = 0; p < size; p += 1) {
                LaserParticle particle = particles.get(p);
                DIAG_LOG.finest("[DIAG-SUMMARY]     p[{0}] loc=({1},{2},{3}) block=({4},{5},{6})",
                        p,
                        fmtD(particle.getLocation().getX()), fmtD(particle.getLocation().getY()), fmtD(particle.getLocation().getZ()),
                        particle.getLocation().getBlockX(), particle.getLocation().getBlockY(), particle.getLocation().getBlockZ());
            }
        }
    }

    private static String fmtD(double value) {
        // Formats with the default locale, so the decimal separator may vary.
        return String.format("%.3f", value);
    }
}
