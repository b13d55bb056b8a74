package eu.jaltano.betonquest.objectives;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.event.AreaWinConditionsReachedEvent;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaQueryService;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.api.Objective;
import org.betonquest.betonquest.api.profiles.OnlineProfile;
import org.betonquest.betonquest.api.profiles.Profile;
import org.betonquest.betonquest.exceptions.InstructionParseException;
import org.betonquest.betonquest.exceptions.QuestRuntimeException;
import org.betonquest.betonquest.utils.PlayerConverter;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * The player has to win a given area.
 *
 */
public class AreaWinConditionsReachObjective extends Objective implements Listener {

    public static final String OBJECTIVE_NAME = "leplayerwinarea";

    /**
     * The id of the area which has to be won by the player to complete
     * the objective.
     */
    private final int areaId;

    /**
     * @param instruction contains the identifier of the area to win. (eg: for an area with id 2, instruction = "leplayerwinarea 2")
     * 
     * @throws QuestRuntimeException If arguments are missing or no area with this id exists
     * @throws InstructionParseException If the instruction is not valid 
     */
    public AreaWinConditionsReachObjective(final Instruction instruction) throws QuestRuntimeException, InstructionParseException {
        // The base constructor must run first; the argument checks below then read from the same
        // instruction.
        super(instruction);

        // An instruction with no argument cannot name an area, so it is rejected before getInt()
        // tries to read one.
        if (instruction.size() < 1) {
            throw new QuestRuntimeException("Not enough arguments!");
        }

        this.areaId = instruction.getInt();

        try {
            // Only checks that the area exists when the objective is built; the result is
            // discarded, so an area deleted later is not detected here.
            AreaQueryService.getInstance().findUnloadedAreaByAreaId(this.areaId);
        } catch (NoAreaFoundException ex) {
            throw new QuestRuntimeException("Area with id " + this.areaId + " does not exist!.", ex);
        }
    }

    @EventHandler
    public void onAreaWinConditionsReached(AreaWinConditionsReachedEvent event) {
        // Every win event in the server reaches this listener, so events for other areas are
        // ignored by comparing ids.
        if (event.getArea().getAreaId() == areaId) {
            Player player = event.getPlayer();
            final OnlineProfile profile = PlayerConverter.getID(player);
            // Completes only for players who currently hold this objective and meet its
            // conditions; others who win the area are skipped.
            if (containsPlayer(profile) && checkConditions(profile)) {
                completeObjective(profile);
            }
        }

    }

    @Override
    public void start() {
        // The listener is active only between start() and stop(), so no win is counted while the
        // objective is stopped.
        Bukkit.getPluginManager().registerEvents(this, JaltaNoPlugin.getInstance());
    }

    @Override
    public void stop() {
        HandlerList.unregisterAll(this);
    }

    @Override
    public String getDefaultDataInstruction() {
        // No per-player progress is stored, so the data instruction is empty.
        return "";
    }

    @Override
    public String getProperty(String name, Profile profile) {
        return "";
    }

}
