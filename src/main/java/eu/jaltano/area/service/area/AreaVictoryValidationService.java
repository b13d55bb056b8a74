package eu.jaltano.area.service.area;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.VictoryArea;
import eu.jaltano.area.event.AreaWinConditionsReachedEvent;
import eu.jaltano.area.event.PlayerLeftAreaEvent;
import eu.jaltano.area.manager.AreaVictoryManager;

import java.time.LocalDateTime;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Service responsible for validating and checking victory eligibility after a
 * player has left an area. This service acts as a facade that coordinates the
 * validation logic for various checks below and orchestrates the
 * AreaVictoryProcessingService execution.
 */
public class AreaVictoryValidationService {

    /**
     * Created lazily on the first getInstance call and kept for reuse.
     */
    private static AreaVictoryValidationService INSTANCE = null;

    // Configuration path names
    private static final String SAVE_VICTORY_EVEN_IF_PLAYER_CHANGED_WORLD_CONFIG_PATH = "save_victory_even_if_player_changed_world";
    /**
     * When a key is set to true, the matching check is skipped and the victory can still be saved.
     */
    private static final String SAVE_VICTORY_EVEN_IF_PLAYER_TELEPORTED_CONFIG_PATH = "save_victory_even_if_player_teleported";

    public static AreaVictoryValidationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaVictoryValidationService();
        }
        return INSTANCE;
    }

    private AreaVictoryValidationService() {
        // Private constructor for Singleton pattern
    }

    /**
     * Validates victory conditions and triggers victory processing if
     * eligible.
     *
     * @param player The player leaving the area
     * @param event The PlayerLeftAreaEvent containing player state information
     * @param area The area being exited
     * @param playerEnteredAreaDateTime The date and time when the player
     * entered the area
     * @param nbStep The number of steps performed by the player
     * @param nbAction The number of actions performed by the player
     * @param tainted true if the run was tainted
     * @return true if victory was validated and processed, false otherwise
     */
    public boolean checkAndProcessVictory(final Player player, final PlayerLeftAreaEvent event, final Area area, final LocalDateTime playerEnteredAreaDateTime, final int nbStep, final int nbAction, final boolean tainted) {
        // Check if player is eligible for victory
        if (!getInstance().isVictoryEligible(player, area, event)) {
            // Eligibility is checked first because the victory-area check fires
            // AreaWinConditionsReachedEvent. Processing happens only after both checks pass.
            return false;
        }
        // Check if victory conditions are met
        if (!getInstance().areVictoryConditionsMet(player, area, event)) {
            return false;
        }
        // Process the victory (only if all checks above have passed)
        AreaVictoryProcessingService.getInstance().processVictory(player, area, event,
                playerEnteredAreaDateTime, nbStep, nbAction, tainted);
        return true;
    }

    /**
     * Checks if player is eligible for victory.
     *
     * @param player The player to check
     * @param area The area to check
     * @param event The PlayerLeftAreaEvent
     * @return true if player is eligible for victory
     */
    private boolean isVictoryEligible(final Player player, final Area area, final PlayerLeftAreaEvent event) {
        // Verify if player left the area they had entered
        if (event.getArea() != area || !player.isOnline()) {
            // Compares by identity with the event's area. An offline player never gets a victory.
            return false;
        }

        // Check world change requirements
        if (shouldBlockVictoryDueToWorldChange(player, area)) {
            return false;
        }

        // Check teleportation requirements
        if (shouldBlockVictoryDueToTeleport(event, player)) {
            return false;
        }

        return true;
    }

    /**
     * Checks if victory conditions are met based on detection mode.
     *
     * @param player The player to check
     * @param area The area being checked
     * @param event The PlayerLeftAreaEvent
     * @return true if victory conditions are met
     */
    private boolean areVictoryConditionsMet(final Player player, final Area area, final PlayerLeftAreaEvent event) {
        // Counting modes reuse the state stored by AreaVictoryService instead of recomputing it,
        // so the condition-met and hold delays also apply here.
        switch (area.getVictoryDetectionMode()) {
            case NO_VICTORY:
                return false;

            case DETECTION_LASER_RECEIVERS:
            case DETECTION_REDSTONE_SENSORS:
            case DETECTION_PLAYERS:
            case DETECTION_LOCKS:
            case DETECTION_PRESSURE_PLATES:
            case DETECTION_TIME_SINCE_ACTIVATION:
            case DETECTION_BONUS:
            case DETECTION_BONUS_SERVER:
            case DETECTION_SPECIFIC_ACTIVABLE_COMPONENT:
                // Victory state is already computed in real-time in AreaVictoryService
                return AreaVictoryManager.getInstance().getVictoryState(area.getAreaId());

            case DETECTION_VICTORY_AREA:
                // Check if player left through a victory area
                return checkVictoryAreaCondition(player, area, event);

            default:
                throw new IllegalStateException("Unknown victory detection mode: " + area.getVictoryDetectionMode());
        }
    }

    /**
     * Determines if victory should be blocked due to world change. Checks if
     * the player is now in a different world than the area.
     *
     * @param player The player to check
     * @param area The area being checked
     * @return true if victory should be blocked due to world change
     */
    private boolean shouldBlockVictoryDueToWorldChange(final Player player, final Area area) {
        boolean saveVictoryEvenIfPlayerChangedWorld = JaltaNoPlugin.getInstance().getConfig().getBoolean(SAVE_VICTORY_EVEN_IF_PLAYER_CHANGED_WORLD_CONFIG_PATH);
        
        if(saveVictoryEvenIfPlayerChangedWorld) {
            return false;
        }
        
        // Compares world UIDs. requireNonNull throws if either location has no world.
        return !Objects.requireNonNull(area.getAreaMinLocation().getWorld()).getUID().equals(Objects.requireNonNull(player.getLocation().getWorld()).getUID());
    }

    /**
     * Determines if victory should be blocked due to teleportation. Checks if
     * player is too far from their last recorded position inside the area.
     *
     * @param event The PlayerLeftAreaEvent
     * @param player The player to check
     * @return true if victory should be blocked due to teleportation
     */
    private boolean shouldBlockVictoryDueToTeleport(final PlayerLeftAreaEvent event, final Player player) {
        boolean saveVictoryEvenIfPlayerTeleported = JaltaNoPlugin.getInstance().getConfig().getBoolean(SAVE_VICTORY_EVEN_IF_PLAYER_TELEPORTED_CONFIG_PATH);
        
        if(saveVictoryEvenIfPlayerTeleported) {
            return false;
        }
        
        // A straight-line distance of more than 50 blocks between the last position inside the
        // area and the current one counts as a teleport. Exactly 50 is allowed. A change of world
        // is left to the world key above, as distances across worlds do not exist.
        Location lastInside = event.getLastPlayerLocationInsideArea();
        return Objects.equals(lastInside.getWorld(), player.getLocation().getWorld())
                && lastInside.distance(player.getLocation()) > 50;
    }

    /**
     * Checks if victory conditions are met for areas using the
     * DETECTION_VICTORY_AREA mode: victory is triggered when the player's last
     * location inside the main area lies within one of its victory areas.
     *
     * @param player The player to check
     * @param area The area being checked
     * @param event The PlayerLeftAreaEvent containing the last position inside
     * the area
     * @return true if the player left through a valid victory area
     */
    private boolean checkVictoryAreaCondition(final Player player, final Area area, final PlayerLeftAreaEvent event) {
        // Find the victory area containing the last player location inside the area
        VictoryArea victoryArea = findVictoryAreaByLocation(area, event.getLastPlayerLocationInsideArea());

        if (victoryArea == null) {
            // Player did not leave through a victory area
            return false;
        }

        // This mode gets its win event here and not from AreaVictoryService. The event fires
        // before the victory is processed.
        Bukkit.getPluginManager().callEvent(new AreaWinConditionsReachedEvent(player, area));
        return true;
    }

    /**
     * Finds a victory area containing the specified location.
     *
     * @param area The area to search in
     * @param location The location to check
     * @return The victory area containing the location, or null if not found
     */
    private VictoryArea findVictoryAreaByLocation(final Area area, final Location location) {
        // Returns the first match in iteration order, so overlapping victory areas all count as
        // valid exits.
        for (VictoryArea victoryArea : area.getVictoryAreas()) {
            if (victoryArea.containsLocation(location)) {
                return victoryArea;
            }
        }
        return null;
    }

}
