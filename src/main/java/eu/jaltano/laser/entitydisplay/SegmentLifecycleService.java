package eu.jaltano.laser.entitydisplay;

import eu.jaltano.area.Area;
import eu.jaltano.laser.LaserBeam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;

/**
 * Service singleton gérant le cycle de vie des segments entity-display des lasers.
 * <p>
 * Pour chaque zone, maintient un registre {@link IdentityHashMap} associant chaque {@link LaserBeam}
 * à sa {@link LaserTrajectory}. Orchestre le début/fin de cycle de tick et le reset des zones.
 * Expose {@link #isDisplayEntityEnabled()} pour que les appelants conditionnent leur comportement
 * sans connaître le {@link LaserDisplayService}.
 */
public class SegmentLifecycleService {

    /**
     * Lazily created by getInstance with no synchronization, so the first call must come from a
     * single thread, such as the server main thread.
     */
    private static SegmentLifecycleService INSTANCE;

    /**
     * Map areaId → (IdentityHashMap LaserBeam → LaserTrajectory)
     * IdentityHashMap car les LaserBeam sont des objets vivants identifiés par référence.
     */
    private final Map<Integer, IdentityHashMap<LaserBeam, LaserTrajectory>> beamToTrajectoryByArea = new HashMap<>();

    /** Copie en cache de la disponibilité du BlockDisplay, calculée une seule fois. */
    private final boolean displayEntityEnabled = LaserDisplayService.getInstance().isDisplayEntityEnabled();

    private SegmentLifecycleService() {
    }

    public static SegmentLifecycleService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SegmentLifecycleService();
        }
        return INSTANCE;
    }

    /**
     * Retourne la trajectoire associée au beam dans la zone donnée, la créant si nécessaire.
     * Utilise l'égalité par référence : deux beams distincts, même de même forme, ont des
     * trajectoires distinctes.
     */
    public LaserTrajectory getOrCreateTrajectory(int areaId, LaserBeam beam) {
        IdentityHashMap<LaserBeam, LaserTrajectory> map =
                beamToTrajectoryByArea.computeIfAbsent(areaId, k -> new IdentityHashMap<>());
        // Keys are compared by reference, so an equal but distinct beam object gets a fresh, empty
        // trajectory.
        return map.computeIfAbsent(beam, b -> new LaserTrajectory());
    }

    /**
     * Retourne la collection non modifiable de toutes les trajectoires d'une zone donnée.
     */
    public Collection<LaserTrajectory> getAllTrajectories(int areaId) {
        IdentityHashMap<LaserBeam, LaserTrajectory> map = beamToTrajectoryByArea.get(areaId);
        // The view follows the live map, so it must not be held across a call that adds or removes
        // trajectories in the same area.
        return map != null ? Collections.unmodifiableCollection(map.values()) : Collections.emptyList();
    }

    /**
     * Retourne {@code true} si l'affichage par Display Entity est activé.
     * <p>
     * Les appelants doivent court-circuiter tout le cycle de vie des segments si ce flag est {@code false}.
     */
    public boolean isDisplayEntityEnabled() {
        return displayEntityEnabled;
    }

    // -----------------------------------------------------------------------
    // Orchestration tick
    // -----------------------------------------------------------------------

    /**
     * À appeler au début d'un tick pour une zone donnée.
     * Marque tous les segments existants comme "non encore vus lors de ce tick".
     */
    public void beginTickCycle(Area area) {
        // When display entities are off no trajectory is ever ticked, so callers can still create
        // trajectories without any cycle running.
        if (!displayEntityEnabled) return;

        IdentityHashMap<LaserBeam, LaserTrajectory> map = beamToTrajectoryByArea.get(area.getAreaId());
        // An area whose beams never asked for a trajectory has nothing to mark.
        if (map == null) return;

        for (LaserTrajectory trajectory : map.values()) {
            trajectory.beginNewTickCycle();
        }
    }

    /**
     * À appeler à la fin d'un tick pour une zone donnée.
     * Supprime les trajectoires vides, calcule et met à jour les overlays de fusion multi-couleur,
     * puis recalcule les segments de toutes les trajectoires actives.
     */
    public void endTickCycle(Area area) {
        if (!displayEntityEnabled) return;

        IdentityHashMap<LaserBeam, LaserTrajectory> map = beamToTrajectoryByArea.get(area.getAreaId());
        if (map == null) return;

        // Supprimer les trajectoires vides (tous les segments ont été supprimés)
        map.values().removeIf(trajectory -> {
            // Pruning must run before the emptiness test, otherwise a trajectory whose last
            // segments went unseen this tick would survive one extra tick.
            trajectory.prune();
            return trajectory.getSegments().isEmpty();
        });

        // The merge service is called even with no trajectories left, so its overlays are still
        // marked and purged.
        // Fusion multi-couleur : détecter et mettre à jour les overlays de fusion
        SegmentMergeService.getInstance().computeAndUpdateOverlays(area, map.values());

        // Recalculer les positions des segments
        for (LaserTrajectory trajectory : map.values()) {
            trajectory.recomputeSegments();
        }
    }

    // -----------------------------------------------------------------------
    // Reset
    // -----------------------------------------------------------------------

    /**
     * Détruit tous les BlockDisplay associés à la zone donnée et vide le registre des trajectoires.
     */
    public void reset(Area area) {
        int areaId = area.getAreaId();
        // Removing the entry first means a reset area starts from an empty registry on its next
        // tick, even if destroy fails partway.
        IdentityHashMap<LaserBeam, LaserTrajectory> map = beamToTrajectoryByArea.remove(areaId);
        if (map != null) {
            for (LaserTrajectory trajectory : map.values()) {
                trajectory.destroy();
            }
        }
        // Détruire les overlays de fusion associés
        SegmentMergeService.getInstance().destroyOverlays(area);
    }

    /**
     * Retourne les UUID de tous les {@link BlockDisplay} actuellement suivis
     * dans le monde donné.
     *
     * @param world le monde à filtrer
     * @return la collection d'UUID des entités actives de ce monde
     */
    public Collection<UUID> collectTrackedEntityUUIDs(World world) {
        List<UUID> uuids = new ArrayList<>();
        for (IdentityHashMap<LaserBeam, LaserTrajectory> map : beamToTrajectoryByArea.values()) {
            for (LaserTrajectory trajectory : map.values()) {
                for (LaserSegment segment : trajectory.getSegments()) {
                    BlockDisplay entity = segment.getAssociatedDisplayEntity();
                    // Dead entities and those in other worlds are skipped; a null world on the
                    // entity simply fails the equals test.
                    if (entity != null && !entity.isDead() && world.equals(entity.getWorld())) {
                        uuids.add(entity.getUniqueId());
                    }
                }
            }
        }
        return uuids;
    }

    /**
     * Respawne les BlockDisplay absents ou morts dont l'origine du segment appartient au chunk
     * (chunkX, chunkZ) dans la zone donnée.
     *
     * @param area   la zone dont les trajectoires sont à réactiver
     * @param chunkX la coordonnée X du chunk chargé
     * @param chunkZ la coordonnée Z du chunk chargé
     */
    public void respawnSegmentsInChunk(Area area, int chunkX, int chunkZ) {
        // This path does not check displayEntityEnabled; with it off the registry is normally
        // empty and nothing is respawned.
        Collection<LaserTrajectory> trajectories = getAllTrajectories(area.getAreaId());
        for (LaserTrajectory trajectory : trajectories) {
            for (LaserSegment segment : trajectory.getSegments()) {
                Location origin = segment.getOrigin();
                // Shifting right by 4 is a floor division by 16, so it also gives the right chunk
                // for negative blocks, for example block -1 maps to chunk -1.
                if (origin != null && origin.getBlockX() >> 4 == chunkX && origin.getBlockZ() >> 4 == chunkZ) {
                    if (segment.getAssociatedDisplayEntity() == null || segment.getAssociatedDisplayEntity().isDead()) {
                        segment.spawnDisplayEntity();
                        // Recompute runs after spawning so the new entity takes the segment's
                        // current position and masking.
                        segment.recompute();
                    }
                }
            }
        }
    }
}
