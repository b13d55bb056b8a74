package eu.jaltano.laser.entitydisplay;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.Direction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Service singleton responsable de la détection et de la mise à jour des overlays de fusion
 * multi-couleur pour les segments issus de multiples trajectoires d'une même zone.
 * <p>
 * Algorithme de merge (sweep-line multi-couleur) :
 * <ol>
 *   <li>Regroupement par direction canonique quantifiée</li>
 *   <li>Construction de groupes collinéaires via Union-Find (propagation transitive de la colinéarité)</li>
 *   <li>Projection sur l'axe partagé pour obtenir des intervalles [tMin, tMax]</li>
 *   <li>Sweep-line sur les événements de début/fin — détection des sous-intervalles où
 *       &ge;2 couleurs coexistent et chevauchent</li>
 *   <li>Masquage des segments : chaque segment source est tronqué ou entièrement masqué
 *       dans les zones couvertes par un overlay de fusion.</li>
 * </ol>
 * L'égalité de direction utilise {@link Direction#isApproximatelySameOrOppositeDirection(Direction)}.
 * La colinéarité utilise {@link LaserTrajectory#isCollinear} (point départ aligné sur l'axe).
 */
public class SegmentMergeService {

    /**
     * Lazily created without synchronization, with the same single-thread rule as
     * SegmentLifecycleService.
     */
    private static SegmentMergeService INSTANCE;

    /** Pas de quantization des composantes de direction normalisées
     *  utilisé pour calculer la clé de regroupement des segments. */
    private static final double QUANTIZE_STEP = 0.1;

    /** Seuil pour considérer une composante de direction comme négative lors du
     *  choix de la direction canonique. */
    private static final double CANONICAL_DIRECTION_EPSILON = 1e-6;

    /**
     * Map areaId → liste des overlays de fusion actifs pour cette zone.
     */
    private final Map<Integer, List<MergeOverlaySegment>> overlaysByArea = new HashMap<>();

    private SegmentMergeService() {
    }

    public static SegmentMergeService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SegmentMergeService();
        }
        return INSTANCE;
    }

    // -----------------------------------------------------------------------
    // Orchestration tick
    // -----------------------------------------------------------------------

    /**
     * Calcule les segments de fusion multi-couleur pour la zone donnée, et met à jour
     * les overlays existants. À appeler dans {@code endTickCycle}.
     * <p>
     * Les segments vivants des trajectoires de la zone sont analysés. Deux segments sont
     * éligibles à la fusion s'ils sont colinéaires, pointent dans la même direction ou dans
     * la direction opposée, ont des couleurs différentes, et leur plage d'intervalle sur l'axe se chevauche.
     *
     * @param area       la zone en cours de mise à jour
     * @param trajectories les trajectoires actives de cette zone
     */
    public void computeAndUpdateOverlays(Area area, Collection<LaserTrajectory> trajectories) {
        int areaId = area.getAreaId();
        // The area's list is created even when there is nothing to merge, so later purges and
        // destroyOverlays always find it.
        List<MergeOverlaySegment> existingOverlays = overlaysByArea.computeIfAbsent(areaId, k -> new ArrayList<>());

        // Marquer tous les overlays comme non vus pour ce tick
        for (MergeOverlaySegment overlay : existingOverlays) {
            // Every overlay is marked unseen here; only those matched or created during the sweep
            // below become alive again before the purge.
            overlay.beginNewTickCycle();
        }

        // Collecter tous les segments vivants de toutes les trajectoires
        List<LaserSegment> candidates = new ArrayList<>();
        for (LaserTrajectory trajectory : trajectories) {
            for (LaserSegment segment : trajectory.getSegments()) {
                // Gravitational segments and those without an effective end are never merged,
                // because they cannot be projected as straight intervals.
                if (segment.isAlive() && !segment.isGravitational() && segment.getEffectiveEnd() != null) {
                    candidates.add(segment);
                }
            }
        }

        // Pour chaque groupe de candidats avec direction (approximativement) identique,
        // rechercher des paires colinéaires de couleurs différentes
        if (candidates.size() >= 2) {
            Map<Long, List<LaserSegment>> buckets = new HashMap<>();
            for (LaserSegment segment : candidates) {
                // Buckets only narrow the search; two segments in the same bucket still need the
                // exact collinearity test, and ones landing on either side of a rounding edge are
                // never merged.
                long key = computeLineKey(segment);
                buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(segment);
            }
            for (List<LaserSegment> bucket : buckets.values()) {
                if (bucket.size() >= 2) {
                    processBucket(bucket, existingOverlays);
                }
            }
        }

        // Purger les overlays obsolètes après le délai de grâce
        Iterator<MergeOverlaySegment> it = existingOverlays.iterator();
        while (it.hasNext()) {
            MergeOverlaySegment overlay = it.next();
            if (!overlay.isAlive()) {
                // An unseen overlay is kept for its grace ticks so that it can be reused if the
                // same merge shows up again, which avoids respawning an entity on every flicker.
                if (overlay.getGraceTicks() > 0) {
                    overlay.decrementGraceTicks();
                } else {
                    overlay.destroy();
                    it.remove();
                }
            }
        }
    }

    /**
     * Retourne les UUID de tous les {@link org.bukkit.entity.BlockDisplay} d'overlay de fusion
     * actifs dans le monde donné.
     *
     * @param world le monde à filtrer
     * @return la collection d'UUID des entités de fusion actives
     */
    public Collection<UUID> collectTrackedEntityUUIDs(World world) {
        List<UUID> uuids = new ArrayList<>();
        for (List<MergeOverlaySegment> overlays : overlaysByArea.values()) {
            for (MergeOverlaySegment overlay : overlays) {
                UUID uuid = overlay.getDisplayEntityUuid();
                // The world is compared rather than read from the UUID, so overlays without an
                // entity yet are skipped.
                if (uuid != null && world.equals(overlay.getDisplayEntityWorld())) {
                    uuids.add(uuid);
                }
            }
        }
        return uuids;
    }

    /**
     * Détruit tous les overlays de fusion associés à la zone donnée.
     *
     * @param area la zone à réinitialiser
     */
    public void destroyOverlays(Area area) {
        List<MergeOverlaySegment> overlays = overlaysByArea.remove(area.getAreaId());
        if (overlays != null) {
            for (MergeOverlaySegment overlay : overlays) {
                overlay.destroy();
            }
        }
    }

    // -----------------------------------------------------------------------
    // Traitement des groupes collinéaires — sweep-line multi-couleur
    // -----------------------------------------------------------------------

    /**
     * Traite un bucket de segments partageant la même direction approximative.
     * Divise les segments en groupes collinéaires via Union-Find, puis traite
     * chaque groupe via sweep-line multi-couleur, fusionnant tous les chevauchements
     * colinéaires de couleurs différentes.
     */
    private void processBucket(List<LaserSegment> bucket, List<MergeOverlaySegment> existingOverlays) {
        // Construire des groupes collinéaires (composantes connexes via Union-Find)
        List<List<LaserSegment>> collinearGroups = buildCollinearGroups(bucket);

        for (List<LaserSegment> group : collinearGroups) {
            // A lone segment or a group with a single colour cannot produce a merge, so the sweep
            // is skipped for it.
            if (group.size() < 2) continue;
            if (!hasMultipleColors(group)) continue;
            processCollinearGroup(group, existingOverlays);
        }
    }

    /**
     * Construit des groupes collinéaires à partir d'un bucket de segments via Union-Find.
     * La collinéarité est transitive : si A est collinéaire avec B et B avec C,
     * alors A, B, C sont dans le même groupe.
     */
    private List<List<LaserSegment>> buildCollinearGroups(List<LaserSegment> bucket) {
        int n = bucket.size();
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) parent[i] = i;

        // All pairs are tested, so the cost grows with the square of the bucket size.
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (areSegmentsCollinear(bucket.get(i), bucket.get(j))) {
                    union(parent, i, j);
                }
            }
        }

        Map<Integer, List<LaserSegment>> groupMap = new HashMap<>();
        for (int i = 0; i < n; i++) {
            groupMap.computeIfAbsent(find(parent, i), k -> new ArrayList<>()).add(bucket.get(i));
        }
        return new ArrayList<>(groupMap.values());
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            // Path halving: each step points a node to its grandparent, which keeps later lookups
            // short.
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    private static void union(int[] parent, int a, int b) {
        int ra = find(parent, a);
        int rb = find(parent, b);
        // Roots are linked without rank, which is correct but can leave longer chains; find
        // shortens them again.
        if (ra != rb) parent[ra] = rb;
    }

    /**
     * Vérifie que deux segments sont colinéaires :
     * (a) directions identiques ou opposées (approximativement),
     * (b) le point de départ de b est sur la ligne infinie définie par a.
     */
    private boolean areSegmentsCollinear(LaserSegment a, LaserSegment b) {
        // Directions identiques (ou opposées)
        if (!a.getDirection().isApproximatelySameOrOppositeDirection(b.getDirection())) {
            return false;
        }
        // Point de départ de b sur la ligne infinie de a
        return LaserTrajectory.isCollinear(a.getOrigin(), a.getDirection(), b.getOrigin());
    }

    /**
     * Traite un groupe collinéaire de segments : projette sur l'axe, construit les événements
     * sweep-line, détecte les sous-intervalles de fusion multi-couleur, met à jour les overlays,
     * puis masque les segments avec précision (zones par segment).
     */
    private void processCollinearGroup(List<LaserSegment> group, List<MergeOverlaySegment> existingOverlays) {
        // Choisir l'origine de référence (premier segment du groupe)
        LaserSegment ref = group.get(0);
        // All projections are measured from this origin, so t values are only comparable within
        // one group.
        Location refOrigin = ref.getOrigin();

        // Normaliser la direction pour la projection
        Direction refDir = ref.getDirection();
        double dirLen = Math.sqrt(refDir.getX() * refDir.getX() + refDir.getY() * refDir.getY()
                + refDir.getZ() * refDir.getZ());
        // A zero-length direction cannot define an axis, so the group is left unmerged.
        if (dirLen < 1e-9) return;
        double ndx = refDir.getX() / dirLen;
        double ndy = refDir.getY() / dirLen;
        double ndz = refDir.getZ() / dirLen;

        World world = refOrigin.getWorld();
        // Locations without a world cannot be used to place overlay entities.
        if (world == null) return;

        // Construire les intervalles [tMin, tMax] le long de l'axe directeur avec métadonnées
        List<SegmentInterval> intervals = new ArrayList<>(group.size());
        for (LaserSegment segment : group) {
            Location start = segment.getEffectiveStart();
            Location end = segment.getEffectiveEnd();
            if (end == null) continue;
            double tStart = projectOntoAxis(start, refOrigin, ndx, ndy, ndz);
            double tEnd = projectOntoAxis(end, refOrigin, ndx, ndy, ndz);
            // tMin/tMax sont toujours triés (min/max) pour le sweep-line.
            // reversed=true si le segment est dans la direction opposée à l'axe.
            double tMin = Math.min(tStart, tEnd);
            double tMax = Math.max(tStart, tEnd);
            // The flag records the segment's own orientation so that later truncation moves its
            // real start or end, not just the lower or higher t.
            boolean reversed = tStart > tEnd;
            intervals.add(new SegmentInterval(tMin, tMax, segment, reversed));
        }
        // Segments whose end vanished between collection and here are dropped, and fewer than two
        // leave nothing to merge.
        if (intervals.size() < 2) return;

        // Construire les événements d'ouverture et de fermeture du sweep-line
        List<SweepEvent> events = new ArrayList<>(intervals.size() * 2);
        for (SegmentInterval interval : intervals) {
            events.add(new SweepEvent(interval.tMin, true, interval));
            events.add(new SweepEvent(interval.tMax, false, interval));
        }
        // Starts sort before ends at equal t, so two touching intervals [0,2] and [2,5] briefly
        // overlap at t=2, but that zero-width slice is then skipped by the width check.
        events.sort(SweepEvent.COMPARATOR);

        // Parcourir les événements et générer les segments de fusion multi-couleur.
        // Collecter les zones masquées par segment (en abscisse curviligne) pendant le sweep.
        Map<LaserSegment, List<double[]>> maskedZonesPerSegment = new HashMap<>();
        Set<SegmentInterval> activeIntervals = new HashSet<>();
        // The last event is only ever a closing one and has no slice after it, so the loop stops
        // one short.
        for (int i = 0; i < events.size() - 1; i++) {
            SweepEvent current = events.get(i);
            if (current.isStart) {
                activeIntervals.add(current.interval);
            } else {
                activeIntervals.remove(current.interval);
            }

            SweepEvent next = events.get(i + 1);
            double subStart = current.t;
            double subEnd = next.t;

            // Si le sous-intervalle est trop étroit, l'ignorer
            if (subEnd - subStart < 0.001f) continue;

            // Requiert : ≥2 intervalles actifs avec différentes couleurs
            if (activeIntervals.size() < 2) continue;

            // Collecter les couleurs distinctes actives
            Set<LasersColor> activeColors = EnumSet.noneOf(LasersColor.class);
            for (SegmentInterval active : activeIntervals) {
                activeColors.add(active.segment.getLasersColor());
            }
            if (activeColors.size() < 2) continue;

            // Calculer la couleur fusionnée
            LasersColor merged = LasersColor.merge(activeColors);
            // When the colours cannot be merged the slice is not masked either, so the source
            // segments stay fully visible there.
            if (merged == null) continue;

            // Collecter les zones masquées pour chaque segment actif
            for (SegmentInterval active : activeIntervals) {
                // Every active segment records this slice, including ones sharing a colour, since
                // all of them lie under the overlay.
                maskedZonesPerSegment.computeIfAbsent(active.segment, k -> new ArrayList<>())
                        .add(new double[]{subStart, subEnd});
            }

            // Convertir les bornes axiales en coordonnées 3D
            Location overlayStart = axisPointToLocation(world, refOrigin, ndx, ndy, ndz, subStart);
            Location overlayEnd = axisPointToLocation(world, refOrigin, ndx, ndy, ndz, subEnd);

            // Chercher un overlay existant correspondant (approximativement)
            MergeOverlaySegment matchingOverlay = findMatchingOverlay(existingOverlays, merged, overlayStart, overlayEnd);
            if (matchingOverlay != null) {
                matchingOverlay.updateColor(merged);
                matchingOverlay.update(overlayStart, overlayEnd);
            } else {
                MergeOverlaySegment newOverlay = new MergeOverlaySegment(merged);
                // The entity is spawned at the start point and then stretched to the end by
                // update.
                newOverlay.spawn(overlayStart);
                newOverlay.update(overlayStart, overlayEnd);
                existingOverlays.add(newOverlay);
            }
        }

        // ---- Masquage de précision : masquer les segments sources dans les zones fusionnées ----
        applyMergeMasking(intervals, maskedZonesPerSegment, world, refOrigin, ndx, ndy, ndz);
    }

    /**
     * Applique le masquage merge sur les segments sources d'un groupe collinéaire.
     * Utilise des bornes visibles internes sur chaque {@link LaserSegment}.
     * Gère le masquage partiel (zones intermédiaires), le masquage en bord
     * (bornes visibles internes) et le masquage complet.
     */
    private void applyMergeMasking(List<SegmentInterval> intervals,
                                   Map<LaserSegment, List<double[]>> maskedZonesPerSegment,
                                   World world, Location refOrigin,
                                   double ndx, double ndy, double ndz) {

        for (SegmentInterval interval : intervals) {
            List<double[]> maskedZones = maskedZonesPerSegment.get(interval.segment);
            if (maskedZones == null || maskedZones.isEmpty()) continue;

            // Consolider les zones qui se chevauchent
            List<double[]> consolidated = consolidateZones(maskedZones);

            // Limites de la région fusionnée sur l'axe (abscisse curviligne le long de l'axe)
            double maskedMin = consolidated.get(0)[0];
            double maskedMax = consolidated.get(consolidated.size() - 1)[1];

            // Bornes du segment source le long de l'axe [tMin, tMax] (toujours triées)
            double segStart = interval.tMin;
            double segEnd = interval.tMax;

            // Masquage complet : la région fusionnée couvre tout le segment
            boolean startCovered = maskedMin <= segStart + 0.001f;
            // A 0.001 tolerance matches the sweep's width threshold, so a segment covered up to
            // rounding is hidden completely.
            boolean endCovered = maskedMax >= segEnd - 0.001f;

            if (startCovered && endCovered) {
                if (consolidated.size() == 1) {
                    interval.segment.setMergeHiddenFully();
                    continue;
                }
                // Les deux extrémités sont couvertes mais un trou subsiste : garder la portion centrale visible
                truncateAxisLow(interval, axisPointToLocation(world, refOrigin, ndx, ndy, ndz, findContiguousEnd(consolidated, segStart)));
                truncateAxisHigh(interval, axisPointToLocation(world, refOrigin, ndx, ndy, ndz, findContiguousStart(consolidated, segEnd)));
                continue;
            }

            // Masquage en bord : truncate l'une des deux extrémités du segment
            if (startCovered) {
                // Le début du segment est dans la région fusionnée -> truncate l'origine après le fusionné
                double visibleFrom = findContiguousEnd(consolidated, segStart);
                truncateAxisLow(interval, axisPointToLocation(world, refOrigin, ndx, ndy, ndz, visibleFrom));
                continue;
            }
            if (endCovered) {
                // La fin du segment est dans la région fusionnée -> truncate la fin avant le fusionné
                double visibleTo = findContiguousStart(consolidated, segEnd);
                truncateAxisHigh(interval, axisPointToLocation(world, refOrigin, ndx, ndy, ndz, visibleTo));
                continue;
            }

            // Masquage partiel : trouver la portion visible la plus longue
            double beforeLength = consolidated.get(0)[0] - segStart;
            double afterLength = segEnd - consolidated.get(consolidated.size() - 1)[1];

            if (beforeLength >= afterLength) {
                // Portion avant la zone fusionnée - truncate vers la fin du segment
                truncateAxisHigh(interval, axisPointToLocation(world, refOrigin, ndx, ndy, ndz, consolidated.get(0)[0]));
            } else {
                // Portion après la zone fusionnée - truncate depuis l'origine du segment
                truncateAxisLow(interval, axisPointToLocation(world, refOrigin, ndx, ndy, ndz, consolidated.get(consolidated.size() - 1)[1]));
            }
        }
    }

    /**
     * Tronque la borne visible basse du segment sur l'intervalle axial.
     * Adapte automatiquement selon l'orientation du segment (normal ou inversé).
     *
     * @param interval le segment concerné avec ses métadonnées d'orientation
     * @param loc      la nouvelle borne basse à appliquer
     */
    private static void truncateAxisLow(SegmentInterval interval, Location loc) {
        // For a reversed segment the lower t is its end point, so the two setters are swapped.
        if (interval.reversed) {
            interval.segment.setMergeVisibleEnd(loc);
        } else {
            interval.segment.setMergeVisibleStart(loc);
        }
    }

    /**
     * Tronque la borne visible haute du segment sur l'intervalle axial.
     * Adapte automatiquement selon l'orientation du segment (normal ou inversé).
     *
     * @param interval le segment concerné avec ses métadonnées d'orientation
     * @param loc      la nouvelle borne haute à appliquer
     */
    private static void truncateAxisHigh(SegmentInterval interval, Location loc) {
        if (interval.reversed) {
            interval.segment.setMergeVisibleStart(loc);
        } else {
            interval.segment.setMergeVisibleEnd(loc);
        }
    }

    /**
     * Consolide une liste de zones [start, end] qui se chevauchent ou sont contiguës.
     */
    private static List<double[]> consolidateZones(List<double[]> zones) {
        // Sorts the caller's list in place; the first zone is cloned so the stored slices are not
        // changed by extending it.
        zones.sort(Comparator.comparingDouble(z -> z[0]));
        List<double[]> result = new ArrayList<>();
        double[] current = zones.get(0).clone();
        for (int i = 1; i < zones.size(); i++) {
            double[] next = zones.get(i);
            // Zones within 0.001 of each other are joined, for example [0,2] and [2.0005,4] become
            // [0,4].
            if (next[0] <= current[1] + 0.001f) {
                // Chevauchement : étendre la zone courante
                current[1] = Math.max(current[1], next[1]);
            } else {
                result.add(current);
                current = next.clone();
            }
        }
        result.add(current);
        return result;
    }

    /**
     * Trouve la fin de la zone fusionnée contiguë qui commence au début du segment.
     */
    private static double findContiguousEnd(List<double[]> consolidated, double segStart) {
        double end = segStart;
        for (double[] zone : consolidated) {
            // Stops at the first gap wider than 0.001, for example from start 0 with
            // [0,2],[2,3],[5,6] it returns 3.
            if (zone[0] <= end + 0.001f) {
                end = Math.max(end, zone[1]);
            } else {
                break;
            }
        }
        return end;
    }

    /**
     * Trouve le début de la zone fusionnée contiguë qui se termine à la fin du segment.
     */
    private static double findContiguousStart(List<double[]> consolidated, double segEnd) {
        double start = segEnd;
        for (int i = consolidated.size() - 1; i >= 0; i--) {
            double[] zone = consolidated.get(i);
            // The mirror of findContiguousEnd, walking backwards from the end of the segment.
            if (zone[1] >= start - 0.001f) {
                start = Math.min(start, zone[0]);
            } else {
                break;
            }
        }
        return start;
    }

    /**
     * Cherche un overlay existant inactif (en grâce) correspondant au segment fusionné.
     */
    private MergeOverlaySegment findMatchingOverlay(List<MergeOverlaySegment> overlays, LasersColor mergedColor,
                                                    Location start, Location end) {
        for (MergeOverlaySegment overlay : overlays) {
            if (!overlay.isAlive() && overlay.matchesApproximate(mergedColor, start, end)) {
                return overlay;
            }
        }
        return null;
    }

    /**
     * Retourne {@code true} si le groupe de segments contient au moins deux couleurs distinctes.
     */
    private boolean hasMultipleColors(List<LaserSegment> group) {
        LasersColor first = group.get(0).getLasersColor();
        for (int i = 1; i < group.size(); i++) {
            // Colours are compared by identity, which is exact for the enum LasersColor.
            if (group.get(i).getLasersColor() != first) {
                return true;
            }
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Helpers géométriques
    // -----------------------------------------------------------------------

    /**
     * Projette un point sur l'axe défini par l'origine et la direction normalisée.
     * Retourne l'abscisse le long de l'axe (peut être négative).
     */
    private double projectOntoAxis(Location point, Location refOrigin,
                                    double ndx, double ndy, double ndz) {
        // The dot product with the unit axis gives a signed distance in blocks from refOrigin, for
        // example a point 3 blocks behind gives -3.
        return (point.getX() - refOrigin.getX()) * ndx
             + (point.getY() - refOrigin.getY()) * ndy
             + (point.getZ() - refOrigin.getZ()) * ndz;
    }

    /**
     * Convertit une abscisse axiale en {@link Location} 3D.
     */
    private Location axisPointToLocation(World world, Location refOrigin,
                                          double ndx, double ndy, double ndz, double t) {
        // Exact inverse of projectOntoAxis only for points that lie on the axis.
        return new Location(world,
                refOrigin.getX() + ndx * t,
                refOrigin.getY() + ndy * t,
                refOrigin.getZ() + ndz * t);
    }

    /**
     * Calcule une clé stable pour la direction d'un segment afin de le grouper
     * avec d'autres segments pointant dans la même direction (ou opposée).
     * Normalise la direction, la rend canonique (première composante non nulle positive)
     * puis quantifie les composantes pour absorber les écarts d'accumulation flottante.
     */
    private long computeLineKey(LaserSegment segment) {
        Direction dir = segment.getDirection();
        double dx = dir.getX();
        double dy = dir.getY();
        double dz = dir.getZ();

        // Normaliser d'abord pour que la quantization porte sur des composantes unitaires ;
        // une direction quasi nulle donne la clé 0.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero direction shares key 0 with any other segment that hashes to 0.
        if (len < 1e-9) return 0L;
        dx /= len;
        dy /= len;
        dz /= len;

        // Canonicaliser le signe : la première composante non nulle (x, puis y, puis z) devient positive
        if (dx < -CANONICAL_DIRECTION_EPSILON) {
            dx = -dx;
            dy = -dy;
            dz = -dz;
        } else if (Math.abs(dx) < CANONICAL_DIRECTION_EPSILON && dy < -CANONICAL_DIRECTION_EPSILON) {
            dx = -dx;
            dy = -dy;
            dz = -dz;
        } else if (Math.abs(dx) < CANONICAL_DIRECTION_EPSILON && Math.abs(dy) < CANONICAL_DIRECTION_EPSILON
                && dz < -CANONICAL_DIRECTION_EPSILON) {
            dx = -dx;
            dy = -dy;
            dz = -dz;
        }

        // Quantization : arrondir les composantes d'un multiple de QUANTIZE_STEP,
        // pour absorber les écarts d'accumulation flottante
        // dont les composantes de direction diffèrent légèrement mais restent colinéaires.
        long qdx = Math.round(dx / QUANTIZE_STEP);
        long qdy = Math.round(dy / QUANTIZE_STEP);
        long qdz = Math.round(dz / QUANTIZE_STEP);

        // Hachage des composantes quantifiées en une clé de longueur 64 bits
        long hash = 17L;
        // Different quantized triples can hash to the same key; such a collision only adds
        // segments to a bucket, and the collinearity test still filters them.
        hash = hash * 31L + qdx;
        hash = hash * 31L + qdy;
        hash = hash * 31L + qdz;
        return hash;
    }

    // -----------------------------------------------------------------------
    // Structures de données internes — sweep-line
    // -----------------------------------------------------------------------

    /**
     * Intervalle [tMin, tMax] le long de l'axe directeur, associé au segment source.
     * tMin/tMax sont toujours triés (min/max) pour le sweep-line.
     * {@code reversed} indique si le segment source pointe dans la direction
     * opposée à l'axe (tStart > tEnd avant le tri).
     */
    private static class SegmentInterval {
        final double tMin;
        final double tMax;
        final LaserSegment segment;
        final boolean reversed;

        SegmentInterval(double tMin, double tMax, LaserSegment segment, boolean reversed) {
            this.tMin = tMin;
            this.tMax = tMax;
            this.segment = segment;
            this.reversed = reversed;
        }
    }

    /**
     * Événement sweep-line : ouverture ou fermeture d'un intervalle à une abscisse donnée.
     */
    private static class SweepEvent {
        /** Tri par abscisse croissante, à égalité les ouvertures passent avant les fermetures.
         *  Triés par {@link Double#compare} pour gérer NaN et -0.0/+0.0 correctement. */
        static final Comparator<SweepEvent> COMPARATOR =
                Comparator.<SweepEvent>comparingDouble(e -> e.t).thenComparing(e -> !e.isStart);

        final double t;
        final boolean isStart;
        final SegmentInterval interval;

        SweepEvent(double t, boolean isStart, SegmentInterval interval) {
            this.t = t;
            this.isStart = isStart;
            this.interval = interval;
        }
    }
}
