package eu.jaltano.area.service.area;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.VictoryArea;
import eu.jaltano.area.entity.AreaEntity;
import eu.jaltano.area.event.AreaVictoryAreaCreatedEvent;
import eu.jaltano.area.event.AreaVictoryAreasDeletedEvent;
import eu.jaltano.area.event.AreaVictoryDetectionModeChangedEvent;
import eu.jaltano.area.event.AreaVictoryDetectionModeRangeChangedEvent;
import eu.jaltano.area.event.AreaWinConditionsReachedEvent;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.manager.AreaVictoryManager;
import eu.jaltano.area.mapper.AreaMapper;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.service.component.ComponentCounterUpdateService;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.bonus.BonusRegistry;
import eu.jaltano.component.common.service.ActivableComponentResolutionService;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Service responsible for victory detection and evaluation in areas. Handles
 * the logic for checking victory conditions based on various detection modes.
 * Uses singleton pattern and focuses on victory-related operations.
 */
public class AreaVictoryService {

    private static AreaVictoryService INSTANCE = null;
    private final AreaVictoryManager victoryManager;

    /**
     * The victory manager is fetched once here and reused for every call on this instance.
     */
    private AreaVictoryService() {
        victoryManager = AreaVictoryManager.getInstance();
    }

    public static AreaVictoryService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaVictoryService();
        }
        return INSTANCE;
    }

    /* Area Methods */
    /**
     * Updates all activated areas by checking victory conditions.
     */
    public void update() {
        // Each call advances the per-area condition-met counter by one, so the
        // minimum-condition-met ticks are counted in calls to this method.
        AreaQueryService.getInstance().findAllActivatedAreas().forEach(this::computeAreaWinConditionsAndCallEvent);
    }

    /**
     * Resets the victory state of an area.
     *
     * @param area The area to reset the victory state of
     */
    public void reset(final Area area) {
        // Clears the manager's per-area victory state first, then restarts the activation
        // timestamp so the time-since-activation mode counts from zero again.
        victoryManager.reset(area.getAreaId());
        area.resetActivationTimestamp();
    }

    /**
     * Creates a new victory area within the specified area.
     *
     * @param area The area to create the victory area in
     * @param firstLocation The first location of the victory area
     * @param secondLocation The second location of the victory area
     * @throws NoAreaFoundException If no area is found at the specified location
     * @throws AreaTooSmallException If the victory area is too small
     * @throws AreaCrossWorldsException If the victory area crosses worlds
     */
    public void createVictoryArea(final Area area, final Location firstLocation, final Location secondLocation) throws NoAreaFoundException, AreaTooSmallException, AreaCrossWorldsException {
        // If building or adding the victory area throws, nothing is persisted and no event fires.
        // The event is called only after the repository update, so listeners see the saved state.
        area.addVictoryArea(new VictoryArea(area, firstLocation, secondLocation));
        
        AreaEntity entity = AreaMapper.toEntity(area);
        AreaRepository.updateWithVictoryAreas(entity);
        
        AreaVictoryAreaCreatedEvent event = new AreaVictoryAreaCreatedEvent(area);
        Bukkit.getServer().getPluginManager().callEvent(event);
    }

    /**
     * Deletes all victory areas from the specified area.
     *
     * @param area The area to delete victory areas from
     */
    public void deleteVictoryAreas(final Area area) {
        area.deleteVictoryAreas();
        
        AreaEntity entity = AreaMapper.toEntity(area);
        AreaRepository.updateWithVictoryAreas(entity);
        
        AreaVictoryAreasDeletedEvent event = new AreaVictoryAreasDeletedEvent(area);
        Bukkit.getServer().getPluginManager().callEvent(event);
    }

    /**
     * Sets the victory detection mode for a specific area.
     *
     * @param area The area to set the victory detection mode for
     * @param victoryCriteria The victory detection mode to set
     */
    public void setVictoryDetectionMode(final Area area, final DetectionMode victoryCriteria) {
        // Captured before the mode changes so the event can report both the old and new modes.
        DetectionMode oldValue = area.getVictoryDetectionMode();
        area.setVictoryDetectionMode(victoryCriteria);
        int newMaxRangeValue = victoryCriteria.getMaxRangeValue();
        // Integer.MAX_VALUE means the range has no upper bound and is kept as is. Other bounds are
        // clamped to the new mode's limit, e.g. max 10 and min 7 under a new limit of 5 both
        // become 5.
        if ((area.getMaximumRange() != Integer.MAX_VALUE) && (area.getMaximumRange() > newMaxRangeValue)) {
            area.setMaximumRange(newMaxRangeValue);
        }
        if (area.getMinimumRange() > newMaxRangeValue) {
            area.setMinimumRange(newMaxRangeValue);
        }
        
        AreaEntity entity = AreaMapper.toEntity(area);
        AreaRepository.updateWithVictoryAreas(entity);
        
        AreaVictoryDetectionModeChangedEvent event = new AreaVictoryDetectionModeChangedEvent(area, oldValue, victoryCriteria);
        Bukkit.getServer().getPluginManager().callEvent(event);
    }

    /**
     * Sets/changes minimum/maximum range for victory detection mode of a
     * specific area.
     *
     * @param area The area to update the range for
     * @param diff The difference to apply to the range
     * @param isMin Whether to update minimum range (true) or maximum range
     * (false)
     * @throws IllegalArgumentException If the victory detection mode is not
     * compatible with range modification
     */
    public void updateRange(final Area area, final int diff, final boolean isMin) {
        // Throws before any value is read or changed, so an incompatible mode leaves the area
        // untouched.
        if (!area.getVictoryDetectionMode().isRangeModificationCompatible()) {
            throw new IllegalArgumentException("Victory detection mode is not compatible with range modification");
        }
        int oldMin = area.getMinimumRange();
        int oldMax = area.getMaximumRange();
        int maxRangeValue = area.getVictoryDetectionMode().getMaxRangeValue();
        int newMin = oldMin;
        int newMax = oldMax;
        if (isMin) {
            // The minimum stays within 0 to the mode limit, e.g. min 3 with diff -5 gives 0, and
            // with limit 10 and diff +20 gives 10.
            newMin = Math.max(0, Math.min(maxRangeValue, oldMin + diff));
        } else if (oldMax == Integer.MAX_VALUE) {
            if (diff > 0) {
                // An unbounded maximum cannot grow further. This returns without persisting or
                // firing an event.
                return;
            }
            // Lowering an unbounded maximum starts from one above the mode limit, e.g. limit 10
            // and diff -1 give 10. The result never drops below the current minimum.
            newMax = Math.max(oldMin, maxRangeValue + diff + 1);
        } else {
            // Raising a bounded maximum past the mode limit makes it unbounded, e.g. limit 10, max
            // 9, diff +2 give Integer.MAX_VALUE.
            if ((diff > 0) && ((oldMax + diff) > maxRangeValue)) {
                newMax = Integer.MAX_VALUE;
            } else {
                newMax = Math.max(oldMin, Math.min(maxRangeValue, oldMax + diff));
            }
        }
        // Keeps min <= max when the maximum is bounded. The bound being edited wins and drags the
        // other one along, e.g. raising min to 8 over a max of 5 sets max to 8.
        if (newMax != Integer.MAX_VALUE && newMax < newMin) {
            if (isMin) {
                newMax = newMin;
            } else {
                newMin = newMax;
            }
        }
        area.setMaximumRange(newMax);
        area.setMinimumRange(newMin);
        
        AreaEntity entity = AreaMapper.toEntity(area);
        AreaRepository.updateWithVictoryAreas(entity);
        
        AreaVictoryDetectionModeRangeChangedEvent event = new AreaVictoryDetectionModeRangeChangedEvent(area, oldMin, oldMax, newMin, newMax);
        Bukkit.getServer().getPluginManager().callEvent(event);
    }

    /**
     * Checks if victory conditions are reached for a specific area.
     *
     * @param area The area to check victory conditions for
     * @return True if victory conditions are reached, false otherwise
     */
    public boolean isVictoryConditionsReached(final Area area) {
        switch (area.getVictoryDetectionMode()) {
            case DETECTION_LASER_RECEIVERS:
                // Each counting mode wins when the count lies in the inclusive range [minimum,
                // maximum]. A maximum of Integer.MAX_VALUE leaves the range open at the top.
                return area.getMinimumRange() <= ComponentCounterUpdateService.getInstance().getActivatedLaserReceiversCount(area) && ComponentCounterUpdateService.getInstance().getActivatedLaserReceiversCount(area) <= area.getMaximumRange();
            case DETECTION_REDSTONE_SENSORS:
                return area.getMinimumRange() <= ComponentCounterUpdateService.getInstance().getActivatedRedstoneSensorsCount(area) && ComponentCounterUpdateService.getInstance().getActivatedRedstoneSensorsCount(area) <= area.getMaximumRange();
            case DETECTION_PLAYERS:
                return area.getMinimumRange() <= AreaPlayerComputingService.getInstance().countActiveCurrentPlayers(area.getAreaId()) && AreaPlayerComputingService.getInstance().countActiveCurrentPlayers(area.getAreaId()) <= area.getMaximumRange();
            case DETECTION_LOCKS:
                return area.getMinimumRange() <= ComponentCounterUpdateService.getInstance().getActivatedLocksCount(area) && ComponentCounterUpdateService.getInstance().getActivatedLocksCount(area) <= area.getMaximumRange();
            case DETECTION_PRESSURE_PLATES:
                return area.getMinimumRange() <= ComponentCounterUpdateService.getInstance().getActivatedPressurePlatesCount(area) && ComponentCounterUpdateService.getInstance().getActivatedPressurePlatesCount(area) <= area.getMaximumRange();
            case DETECTION_TIME_SINCE_ACTIVATION:
                int seconds = area.getTimeSinceActivationSeconds();
                return area.getMinimumRange() <= seconds && seconds <= area.getMaximumRange();
            case DETECTION_BONUS:
                // Count distinct bonus IDs obtained by all active players this run
                Set<Integer> bonusIds = new HashSet<>();
                // Bonus IDs are merged into a set, so a bonus obtained by several active players
                // counts once.
                AreaPlayerComputingService.getInstance().getActivePlayers(area.getAreaId()).forEach(p ->
                    bonusIds.addAll(BonusRegistry.getInstance().getBonusObtainedThisRun(p.getUniqueId()))
                );
                int count = bonusIds.size();
                return area.getMinimumRange() <= count && count <= area.getMaximumRange();
            case DETECTION_BONUS_SERVER:
                // Check the server-best bonus count from the cache
                int maxServerBonus = ComponentCounterUpdateService.getInstance().getCachedMaxServerBonus(area);
                return area.getMinimumRange() <= maxServerBonus && maxServerBonus <= area.getMaximumRange();
            // Victory-area mode is never reached here. AreaVictoryValidationService decides it
            // when a player leaves through a victory area.
            case DETECTION_VICTORY_AREA:
                return false;
            case NO_VICTORY:
                return false;
            case DETECTION_SPECIFIC_ACTIVABLE_COMPONENT:
                int targetId = area.getTargetActivableComponentId();
                // If the target state cannot be resolved, the conditions are treated as not
                // reached.
                return ActivableComponentResolutionService.resolveTargetActivationState(
                        area, targetId, area.isTargetActivableInverted())
                        .orElse(false);
            default:
                // Any mode not listed above fails loudly here instead of being treated as no
                // victory.
                throw new IllegalStateException();
        }
    }

    /**
     * Computes victory conditions for an area and calls appropriate events.
     *
     * @param area The area to compute victory conditions for
     */
    public void computeAreaWinConditionsAndCallEvent(final Area area) {
        int areaId = area.getAreaId();
        // Step 1: get the raw victory state from the area's detection mode
        boolean rawVictoryState = isVictoryConditionsReached(area);

        // Step 2: apply the minimum-condition-met check
        // A state True must be maintained for at least minConditionMetTicks ticks
        // before it becomes the effective victory state.
        boolean previousEffective = victoryManager.getEffectiveVictoryState(areaId);
        int minCondTicks = area.getMinConditionMetTicks();
        // The counter only runs while the raw state is true and the effective state is still
        // false. With minCondTicks 3, calls 1 and 2 return early and call 3 promotes. Returning
        // early leaves the stored victory state and player flags untouched.
        if (minCondTicks > 0 && rawVictoryState && !previousEffective) {
            int counter = victoryManager.getVictoryConditionMetTickCounter(areaId) + 1;
            victoryManager.setVictoryConditionMetTickCounter(areaId, counter);
            if (counter < minCondTicks) {
                // Hasn't been true long enough yet — don't promote to effective
                return;
            }
            // Has been true long enough — reset the condition-met counter and promote
            victoryManager.removeVictoryConditionMetTickCounter(areaId);
        } else if (!rawVictoryState) {
            // Condition no longer met — reset the counter
            victoryManager.removeVictoryConditionMetTickCounter(areaId);
        }
        // Past the condition-met gate, the raw state is the candidate effective state.
        boolean delayedState = rawVictoryState;

        // Step 3: apply the minimum-state-hold check
        // Once a state becomes effective, it cannot switch to the opposite before
        // minStateHoldTicks ticks have elapsed since the last state change.
        int minHoldTicks = area.getMinStateHoldTicks();
        // The hold applies in both directions, so a loss of victory is also delayed. If the last
        // change was at tick 100 with minHoldTicks 20, the flip is blocked until tick 120.
        if (minHoldTicks > 0 && delayedState != previousEffective) {
            long lastChange = victoryManager.getVictoryLastStateChangeTick(areaId);
            if (Bukkit.getCurrentTick() - lastChange < minHoldTicks) {
                // Not enough time has passed since the last state change — block the promotion
                return;
            }
        }

        // The change tick is recorded only on a real flip, so holding the same state never
        // restarts the hold window.
        if (delayedState != previousEffective) {
            victoryManager.setEffectiveVictoryState(areaId, delayedState);
            victoryManager.setVictoryLastStateChangeTick(areaId, Bukkit.getCurrentTick());
        }
                // Step 4: both delays passed — apply the effective state and call events
        boolean currentVictoryState = delayedState;
        // This stored state is what AreaVictoryValidationService reads for counting modes when a
        // player leaves.
        boolean previousVictoryState = victoryManager.getVictoryState(areaId);
        victoryManager.setVictoryState(areaId, currentVictoryState);

        if (!currentVictoryState) {
            if (previousVictoryState) {
                // Victory state lost — clear all per-player notification flags so that
                // re-reaching the victory conditions triggers the event again.
                victoryManager.clearPlayerVictoryState(areaId);
            }
            return;
        }
        
        // Each active player is notified once per continuous victory. A player who becomes active
        // while victory holds is notified on a later call.
        AreaPlayerComputingService.getInstance().getActivePlayers(area.getAreaId()).forEach(player -> {
            UUID playerId = player.getUniqueId();
            boolean alreadyNotified = victoryManager.isPlayerNotified(areaId, playerId);
            
            if (!alreadyNotified) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINEST, "onPlayerReachedAreaWinConditions");
                SoundLauncher.playSound(player.getLocation(), PlaySoundCause.REACHED_AREA_WIN_CONDITIONS);
                Bukkit.getPluginManager().callEvent(new AreaWinConditionsReachedEvent(player, area));
                // Set after the event so the flag reflects a notification that has already been
                // sent.
                victoryManager.setPlayerNotified(areaId, playerId, true);
            }
        });
    }

    /**
     * Resets the victory state for a specific player in an area.
     *
     * @param area The area to reset the victory state for
     * @param playerId The ID of the player to reset the victory state for
     */
    public void resetPlayerVictoryState(final Area area, final UUID playerId) {
        // Clears only this player's notified flag, so the player can be notified again while the
        // area stays victorious.
        victoryManager.resetPlayerVictoryState(area.getAreaId(), playerId);
    }
}
