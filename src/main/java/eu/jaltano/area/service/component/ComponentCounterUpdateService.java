package eu.jaltano.area.service.component;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.bonus.BonusRegistry;
import eu.jaltano.component.common.service.ActivableComponentResolutionService;
import eu.jaltano.component.conditionnalwinnerblock.event.ConditionalComponentActivationEvent;
import eu.jaltano.component.conditionnalwinnerblock.event.ConditionalComponentDeactivationEvent;
import eu.jaltano.component.cubepressureplate.CubePressurePlate;
import eu.jaltano.component.cubepressureplate.event.PressurePlatesActivatedChangeEvent;
import eu.jaltano.component.laserreceiver.LaserReceiver;
import eu.jaltano.component.laserreceiver.event.LaserReceiversActivatedChangeEvent;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.component.lock.event.LocksActivatedChangeEvent;
import eu.jaltano.component.redstonesensor.RedstoneSensor;
import eu.jaltano.component.redstonesensor.event.RedstoneSensorActivatedChangeEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;

/**
 * Keeps per-area counters keyed by area id, per-component detection timers in weak maps, and dirty
 * flags for leaderboard refresh.
 */
public class ComponentCounterUpdateService {

    private static ComponentCounterUpdateService INSTANCE;
    /**
     * The nb of activated locks in this area
     */
    private final Map<Integer, Integer> areaActivatedLocksCount = new HashMap<>();
    /**
     * The nb of activated laser receivers in this area
     */
    private final Map<Integer, Integer> areaActivatedLaserReceiversCount = new HashMap<>();
    /**
     * The nb of activated redstone sensors in this area
     */
    private final Map<Integer, Integer> areaActivatedRedstoneSensorsCount = new HashMap<>();
    /**
     * The nb of activated pressure plates in this area
     */
    private final Map<Integer, Integer> areaActivatedPressurePlatesCount = new HashMap<>();
    /**
     * The nb of laser update
     */
    private final Map<Integer, Integer> areaUpdateLasersCount = new HashMap<>();

    /**
     * Per-area cached max of nbUniqueBonusObtained over the active players of the area.
     * Read by DETECTION_BONUS_SERVER detection components.
     */
    private final Map<Integer, Integer> cachedMaxServerBonus = new HashMap<>();

    /**
     * Per-component tick counter for the {@code minConditionMetTicks} activation delay.
     * Only populated for detection components with {@code minConditionMetTicks > 0} while
     * their condition is met but their activated state has not yet flipped. Reset when the
     * raw condition is not met, or when the timer completes and the activated state flips.
     * Weak-keyed so an entry vanishes with its component.
     */
    private final Map<eu.jaltano.component.IDetectionComponent, Integer> conditionMetTickCounters = new java.util.WeakHashMap<>();

    /**
     * Per-component {@link org.bukkit.Bukkit#getCurrentTick() server tick} of the last activated/deactivated flip.
     * Used by {@code minStateHoldTicks} to suppress the next flip until the hold window has elapsed.
     * Populated on state flip with {@link org.bukkit.Bukkit#getCurrentTick()}; a missing entry is read as tick 0.
     * Weak-keyed for the same reason as {@link #conditionMetTickCounters}.
     */
    private final Map<eu.jaltano.component.IDetectionComponent, Long> lastStateChangeTick = new java.util.WeakHashMap<>();

    /**
     * Areas whose player stats have been mutated since the dirty flags were last cleared.
     * Drained by {@link #clearLeaderboardDirtyFlags()}.
     */
    private final Set<Integer> dirtyAreaIds = new HashSet<>();
    /**
     * Same as {@link #dirtyAreaIds} for the global-scope leaderboards.
     */
    private boolean dirtyGlobal = false;

    private ComponentCounterUpdateService() {
        //do not instantiate directly
    }

    public static ComponentCounterUpdateService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentCounterUpdateService();
        }
        return INSTANCE;
    }

    /**
     * Update the counters of all the laser, detection and conditional components (activable components, display text scheduler, ...)
     *
     * @param area the area
     */
    public void update(Area area) {
        int areaId = area.getAreaId();
        // Only regular updates increment the laser update counter; the final settle pass leaves it
        // unchanged.
        int currentUpdateCount = areaUpdateLasersCount.getOrDefault(areaId, 0);
        areaUpdateLasersCount.put(areaId, currentUpdateCount + 1);
        updateCountersAndDetection(area, false);
    }

    /**
     * Final settle pass: re-applies the detection condition one last time.
     * Bypasses {@code minConditionMetTicks} / {@code minStateHoldTicks} so the settled
     * condition takes effect immediately. Does not increment the laser update counter.
     *
     * @param area the area
     */
    public void updateForDeactivation(Area area) {
        updateCountersAndDetection(area, true);
    }

    /**
     * Reset all counters and per-component detection state for an area.
     */
    public void reset(Area area) {
        // Unlike resetCounters, this also drops the per-component delay and hold state, so timers
        // restart from scratch.
        areaActivatedLocksCount.remove(area.getAreaId());
        areaActivatedLaserReceiversCount.remove(area.getAreaId());
        areaActivatedRedstoneSensorsCount.remove(area.getAreaId());
        areaActivatedPressurePlatesCount.remove(area.getAreaId());
        areaUpdateLasersCount.remove(area.getAreaId());
        cachedMaxServerBonus.remove(area.getAreaId());
        for (IComponent c : area.getComponents()) {
            if (c instanceof eu.jaltano.component.IDetectionComponent dc) {
                conditionMetTickCounters.remove(dc);
                lastStateChangeTick.remove(dc);
            }
        }
    }

    /**
     * Notify the dirty-tracker that an area's player stats changed.
     * No leaderboard refresh is performed here; see {@link #flushLeaderboardRefresh}.
     *
     * @param areaId the area id whose stats changed
     */
    public void notifyAreaStatsUpdated(int areaId) {
        dirtyAreaIds.add(areaId);
    }

    /**
     * Notify the dirty-tracker that a global stat row changed.
     * Marks all global-scope leaderboards for refresh.
     */
    public void notifyGlobalStatsUpdated() {
        dirtyGlobal = true;
    }

    /**
     * Refresh the leaderboards of the area whose scope is dirty.
     *
     * <p>Returns immediately when neither {@link #dirtyGlobal} is set nor {@link #dirtyAreaIds}
     * contains any area. The dirty flags are not cleared here.
     *
     * @param area the area whose leaderboards should be considered for refresh
     */
    public void flushLeaderboardRefresh(Area area) {
        // The early exit only applies when nothing is dirty anywhere. Flags stay set so several
        // areas can flush against the same dirty set before clearLeaderboardDirtyFlags runs.
        if (dirtyAreaIds.isEmpty() && !dirtyGlobal) {
            return;
        }
        area.getComponents().stream()
                .filter(c -> c instanceof eu.jaltano.component.leaderboard.Leaderboard)
                .map(c -> (eu.jaltano.component.leaderboard.Leaderboard) c)
                .forEach(lb -> {
                    // GLOBAL leaderboards refresh on any global change whichever area hosts them.
                    // AREA leaderboards are matched on their target area id, which can differ from
                    // the hosting area.
                    if (lb.getScope() == eu.jaltano.component.leaderboard.LeaderboardScope.GLOBAL && dirtyGlobal) {
                        lb.refresh();
                    } else if (lb.getScope() == eu.jaltano.component.leaderboard.LeaderboardScope.AREA
                            && dirtyAreaIds.contains(lb.getTargetAreaId())) {
                        lb.refresh();
                    }
                });
    }

    /**
     * Clear dirty-tracking flags.
     */
    public void clearLeaderboardDirtyFlags() {
        dirtyAreaIds.clear();
        dirtyGlobal = false;
    }

    public int getActivatedLaserReceiversCount(Area area) {
        return areaActivatedLaserReceiversCount.getOrDefault(area.getAreaId(), 0);
    }

    public int getActivatedRedstoneSensorsCount(Area area) {
        return areaActivatedRedstoneSensorsCount.getOrDefault(area.getAreaId(), 0);
    }

    public int getActivatedLocksCount(Area area) {
        return areaActivatedLocksCount.getOrDefault(area.getAreaId(), 0);
    }

    public int getActivatedPressurePlatesCount(Area area) {
        return areaActivatedPressurePlatesCount.getOrDefault(area.getAreaId(), 0);
    }

    public int getUpdateLasersCount(Area area) {
        return areaUpdateLasersCount.getOrDefault(area.getAreaId(), 0);
    }

    /**
     * Reset the counters of the Locks, LaserReceivers, RedstoneSensors and pressure plates,
     * the laser update counter and the cached max server bonus.
     *
     * @param area the area which may have these kind of components
     */
    public void resetCounters(Area area) {
        // Per-component delay and hold state are kept here; use reset to drop them too.
        areaActivatedLocksCount.remove(area.getAreaId());
        areaActivatedLaserReceiversCount.remove(area.getAreaId());
        areaActivatedRedstoneSensorsCount.remove(area.getAreaId());
        areaActivatedPressurePlatesCount.remove(area.getAreaId());
        areaUpdateLasersCount.remove(area.getAreaId());
        cachedMaxServerBonus.remove(area.getAreaId());
    }

    /**
     * Recompute and cache the maximum {@code nbUniqueBonusObtained} across the active players
     * of {@code area}.
     *
     * @param area the area to recompute
     */
    public void refreshMaxServerBonusCache(Area area) {
        // Players without a stats row count as 0, and an area with no active players caches 0.
        int max = eu.jaltano.area.service.area.AreaPlayerComputingService.getInstance()
                .getActivePlayers(area.getAreaId()).stream()
                .mapToInt(p -> eu.jaltano.area.stats.service.PlayerGlobalStatsService.getInstance()
                        .getStats(p.getUniqueId())
                        .map(eu.jaltano.area.stats.entity.PlayerGlobalStatsEntity::getNbUniqueBonusObtained)
                        .orElse(0))
                .max()
                .orElse(0);
        cachedMaxServerBonus.put(area.getAreaId(), max);
    }

    /**
     * Read the cached maximum {@code nbUniqueBonusObtained} for an area.
     *
     * @param area the area
     * @return the cached max bonus, or 0 if no cache entry exists yet
     */
    public int getCachedMaxServerBonus(Area area) {
        return cachedMaxServerBonus.getOrDefault(area.getAreaId(), 0);
    }

    /**
     * Shared implementation of {@link #update(Area)} and {@link #updateForDeactivation(Area)}.
     * @param finalSettlePass when {@code true}, bypasses {@code minConditionMetTicks} /
     *                        {@code minStateHoldTicks} so that the settled condition takes effect
     *                        immediately.
     */
    private void updateCountersAndDetection(Area area, boolean finalSettlePass) {
        int areaId = area.getAreaId();

        // The area's victory mode forces its count even when no detection component uses that
        // mode.
        boolean needsReceiverCount = area.getVictoryDetectionMode() == DetectionMode.DETECTION_LASER_RECEIVERS;
        boolean needsSensorCount = area.getVictoryDetectionMode() == DetectionMode.DETECTION_REDSTONE_SENSORS;
        boolean needsLockCount = area.getVictoryDetectionMode() == DetectionMode.DETECTION_LOCKS;
        boolean needsPlateCount = area.getVictoryDetectionMode() == DetectionMode.DETECTION_PRESSURE_PLATES;

        List<IDetectionComponent> detectionComponents = new ArrayList<>();
        for (IComponent c : area.getComponents()) {
            if (c instanceof eu.jaltano.component.IDetectionComponent dc) {
                detectionComponents.add(dc);
                switch (dc.getDetectionMode()) {
                    case DETECTION_LASER_RECEIVERS:
                        needsReceiverCount = true;
                        break;
                    case DETECTION_REDSTONE_SENSORS:
                        needsSensorCount = true;
                        break;
                    case DETECTION_LOCKS:
                        needsLockCount = true;
                        break;
                    case DETECTION_PRESSURE_PLATES:
                        needsPlateCount = true;
                        break;
                    default:
                        break;
                }
            }
        }

        int newReceivers = 0;
        int newSensors = 0;
        int newLocks = 0;
        int newPlates = 0;
        // When no count is needed, the component scan is skipped entirely.
        if (needsReceiverCount || needsSensorCount || needsLockCount || needsPlateCount) {
            for (IComponent c : area.getComponents()) {
                // Only needed types are counted and stored. A type that is not needed this pass
                // keeps its previously stored count.
                if (needsReceiverCount && c instanceof LaserReceiver lr && lr.isActivated()) {
                    newReceivers++;
                }
                if (needsSensorCount && c instanceof RedstoneSensor rs && rs.isPowered()) {
                    newSensors++;
                }
                if (needsLockCount && c instanceof Lock lk && lk.isOpened()) {
                    newLocks++;
                }
                if (needsPlateCount && c instanceof CubePressurePlate p && p.isActivated()) {
                    newPlates++;
                }
            }
        }

        // The event fires only on a change. A first pass compares against 0, so no event is fired
        // while the count stays 0.
        if (needsReceiverCount) {
            int oldCount = areaActivatedLaserReceiversCount.getOrDefault(areaId, 0);
            areaActivatedLaserReceiversCount.put(areaId, newReceivers);
            if (newReceivers != oldCount) {
                Bukkit.getPluginManager().callEvent(new LaserReceiversActivatedChangeEvent(area, oldCount, newReceivers));
            }
        }
        if (needsSensorCount) {
            int oldCount = areaActivatedRedstoneSensorsCount.getOrDefault(areaId, 0);
            areaActivatedRedstoneSensorsCount.put(areaId, newSensors);
            if (newSensors != oldCount) {
                Bukkit.getPluginManager().callEvent(new RedstoneSensorActivatedChangeEvent(area, oldCount, newSensors));
            }
        }
        if (needsLockCount) {
            int oldCount = areaActivatedLocksCount.getOrDefault(areaId, 0);
            areaActivatedLocksCount.put(areaId, newLocks);
            if (newLocks != oldCount) {
                Bukkit.getPluginManager().callEvent(new LocksActivatedChangeEvent(area, oldCount, newLocks));
            }
        }
        if (needsPlateCount) {
            int oldCount = areaActivatedPressurePlatesCount.getOrDefault(areaId, 0);
            areaActivatedPressurePlatesCount.put(areaId, newPlates);
            if (newPlates != oldCount) {
                Bukkit.getPluginManager().callEvent(new PressurePlatesActivatedChangeEvent(area, oldCount, newPlates));
            }
        }

        // Final settle pass orders dependency-bearing components so that a component is
        // evaluated after the detection component it targets.
        // The per-tick path keeps the area's component order.
        List<IDetectionComponent> orderedDetectionComponents = finalSettlePass
                ? topologicallySortByDependency(detectionComponents)
                : detectionComponents;

        // Lazily computed once per call: the unique-bonus set is the same for every
        // DETECTION_BONUS component in an area.
        int bonusCountForArea = -1;

        for (IDetectionComponent dc : orderedDetectionComponents) {
            // Read before setNbActivated, which can change what isConditionMet reports.
            boolean prevEffective = dc.isActivated();
            switch (dc.getDetectionMode()) {
                case DETECTION_LASER_RECEIVERS:
                    dc.setNbActivated(getActivatedLaserReceiversCount(area));
                    break;
                case DETECTION_REDSTONE_SENSORS:
                    dc.setNbActivated(getActivatedRedstoneSensorsCount(area));
                    break;
                case DETECTION_LOCKS:
                    dc.setNbActivated(getActivatedLocksCount(area));
                    break;
                case DETECTION_PRESSURE_PLATES:
                    dc.setNbActivated(getActivatedPressurePlatesCount(area));
                    break;
                case DETECTION_PLAYERS:
                    // Every active current player of the area counts.
                    dc.setNbActivated(AreaPlayerComputingService.getInstance().countActiveCurrentPlayers(areaId));
                    break;
                case DETECTION_TIME_SINCE_ACTIVATION:
                    dc.setNbActivated(area.getTimeSinceActivationSeconds());
                    break;
                case DETECTION_BONUS:
                    if (bonusCountForArea == -1) {
                        Set<Integer> bonusIds = new HashSet<>();
                        AreaPlayerComputingService.getInstance()
                                .getActivePlayers(areaId)
                                .forEach(p -> bonusIds.addAll(BonusRegistry.getInstance()
                                        .getBonusObtainedThisRun(p.getUniqueId())));
                        bonusCountForArea = bonusIds.size();
                    }
                    dc.setNbActivated(bonusCountForArea);
                    break;
                case DETECTION_BONUS_SERVER:
                    // This value only changes when refreshMaxServerBonusCache runs; until then it
                    // is the last cached max, or 0.
                    dc.setNbActivated(cachedMaxServerBonus.getOrDefault(areaId, 0));
                    break;
                case DETECTION_SPECIFIC_ACTIVABLE_COMPONENT: {
                    // -1 means no target is configured; it is neither resolved nor warned about.
                    int targetId = dc.getTargetActivableComponentId();
                    Optional<Boolean> resolved = ActivableComponentResolutionService
                            .resolveTargetActivationState(area, targetId, dc.isTargetActivableInverted());
                    if (resolved.isPresent()) {
                        // 1 if the resolved state is true, 0 otherwise.
                        dc.setNbActivated(Boolean.TRUE.equals(resolved.get()) ? 1 : 0);
                    } else {
                        // Target state cannot be resolved: behave as inactive.
                        // - targetId == -1: unconfigured, silent.
                        // - otherwise: log a warning.
                        if (targetId != -1) {
                            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(
                                    "DETECTION_SPECIFIC_ACTIVABLE_COMPONENT: target {0} not found in area {1}", targetId, areaId);
                        }
                        dc.setNbActivated(0);
                    }
                    break;
                }
                default:
                    break;
            }

            boolean rawState = dc.isConditionMet();

            // Final settle pass: bypass the activation-delay safety nets so the settled
            // condition takes effect immediately. The counter bookkeeping is skipped as well.
            if (!finalSettlePass) {
                // Activation delay: require condition to stay true for minConditionMetTicks consecutive ticks
                // before flipping from OFF to ON. The counter is reset as soon as the condition is false.
                int minCondTicks = dc.getMinConditionMetTicks();
                // The activation counter counts calls of this method, not server ticks. Example
                // with minCondTicks 3: the first two calls continue, the third reaches 3 and lets
                // the flip through. The counter only grows while OFF; once ON it is left alone.
                if (minCondTicks > 0 && rawState && !prevEffective) {
                    int counter = conditionMetTickCounters.getOrDefault(dc, 0) + 1;
                    conditionMetTickCounters.put(dc, counter);
                    if (counter < minCondTicks) {
                        // continue skips the hold check and the flip, so the component keeps its
                        // previous activated state for this pass.
                        continue; // not there yet — keep prevEffective unchanged
                    }
                    // Threshold reached: drop the counter and let the flip happen below.
                    conditionMetTickCounters.remove(dc);
                } else if (!rawState) {
                    // Any call with the condition false restarts the delay from zero.
                    conditionMetTickCounters.remove(dc);
                }

                // State-hold delay: suppress any ON↔OFF flip within minStateHoldTicks of the previous flip.
                int minHoldTicks = dc.getMinStateHoldTicks();
                // Holds against the server tick of the last flip. Example: last flip at tick 100
                // with minHoldTicks 20 allows the next flip from tick 120. With no recorded flip
                // the last tick is read as 0. If a flip is suppressed here right after the
                // activation counter reached its threshold, that counter has already been dropped
                // and starts over at 1 on the next call.
                if (minHoldTicks > 0 && rawState != prevEffective) {
                    long lastChange = lastStateChangeTick.getOrDefault(dc, 0L);
                    if (Bukkit.getCurrentTick() - lastChange < minHoldTicks) {
                        continue; // suppress flip, keep prevEffective unchanged
                    }
                }
            }

            if (rawState != prevEffective) {
                dc.setActivated(rawState);
                // The final settle pass also records this tick, so a later regular pass measures
                // its hold window from the settle flip.
                lastStateChangeTick.put(dc, (long) Bukkit.getCurrentTick());
                if (rawState) {
                    Bukkit.getPluginManager().callEvent(new ConditionalComponentActivationEvent(dc));
                } else {
                    Bukkit.getPluginManager().callEvent(new ConditionalComponentDeactivationEvent(dc));
                }
            }
        }
    }

    /**
     * Topologically sort detection components by their target activable component
     * dependency. Components targeting another detection component are evaluated AFTER their target.
     *
     * <p>Targets that are not detection components of the list impose no ordering constraint.</p>
     *
     * <p>Components ready at the start are queued in componentId order.</p>
     *
     * <p>If a cycle exists among detection components, the cycle members are appended in
     * componentId order and a WARNING is logged.</p>
     *
     * @param components the detection components of an area
     * @return the components ordered dependency-first
     */
    private static List<IDetectionComponent> topologicallySortByDependency(List<IDetectionComponent> components) {
        // Lists of zero or one element are returned as the same instance, unsorted.
        if (components.size() <= 1) {
            return components;
        }
        Map<Integer, IDetectionComponent> byId = new HashMap<>();
        for (IDetectionComponent dc : components) {
            // Components sharing a componentId collapse to the last one here, so only it can be
            // found as a target.
            byId.put(dc.getComponentId(), dc);
        }
        Map<IDetectionComponent, List<IDetectionComponent>> waiters = new HashMap<>();
        Map<IDetectionComponent, Integer> inDegree = new HashMap<>();
        for (IDetectionComponent dc : components) {
            waiters.put(dc, new ArrayList<>());
            inDegree.put(dc, 0);
        }
        for (IDetectionComponent dc : components) {
            if (dc.getDetectionMode() != DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
                continue;
            }
            int targetId = dc.getTargetActivableComponentId();
            if (targetId == -1) {
                continue;
            }
            IDetectionComponent target = byId.get(targetId);
            // Only targets that are detection components of this list create an edge. A self
            // target creates none, so it cannot form a cycle.
            if (target == null || target == dc) {
                // Non-detection, non-existent or self target: no ordering edge among detections.
                continue;
            }
            waiters.get(target).add(dc);
            // Each component has at most one target, so its in-degree is always 0 or 1.
            inDegree.merge(dc, 1, Integer::sum);
        }

        List<IDetectionComponent> sorted = new ArrayList<>(components.size());
        Deque<IDetectionComponent> ready = new ArrayDeque<>();
        // Only the initial ready set is ordered by componentId. Waiters are released in the order
        // they were registered, which follows the input list. Example: A (id 1) targets B (id 2),
        // so the ready set is [B] and the result is B, A.
        components.stream()
                .filter(dc -> inDegree.get(dc) == 0)
                .sorted(Comparator.comparingInt(IComponent::getComponentId))
                .forEach(ready::offer);
        while (!ready.isEmpty()) {
            IDetectionComponent dc = ready.poll();
            sorted.add(dc);
            for (IDetectionComponent waiter : waiters.get(dc)) {
                if (inDegree.merge(waiter, -1, Integer::sum) == 0) {
                    ready.offer(waiter);
                }
            }
        }
        // Leftovers include cycle members and any component that depends on them, directly or
        // through others. They are appended after all sorted components.
        if (sorted.size() < components.size()) {
            Set<IDetectionComponent> sortedSet = new HashSet<>(sorted);
            List<IDetectionComponent> cycleMembers = components.stream()
                    .filter(c -> !sortedSet.contains(c))
                    .sorted(Comparator.comparingInt(IComponent::getComponentId))
                    .toList();
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(
                    "DETECTION_SPECIFIC_ACTIVABLE_COMPONENT dependency cycle detected among {0} component(s); "
                    + "falling back to componentId order for cycle members.", cycleMembers.size());
            sorted.addAll(cycleMembers);
        }
        return sorted;
    }
}
