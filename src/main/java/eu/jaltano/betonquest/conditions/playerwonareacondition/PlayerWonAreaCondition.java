package eu.jaltano.betonquest.conditions.playerwonareacondition;

import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.area.stats.repository.AreaPlayerStatsRepository;

import java.util.UUID;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.api.profiles.Profile;
import org.betonquest.betonquest.api.quest.condition.PlayerCondition;
import org.betonquest.betonquest.exceptions.InstructionParseException;
import org.betonquest.betonquest.exceptions.QuestRuntimeException;
import org.betonquest.betonquest.instruction.variable.location.VariableLocation;
import org.bukkit.Location;

/**
 * Checks if the player won the area.
 */
public class PlayerWonAreaCondition implements PlayerCondition {

    /**
     * The condition name to be used in the quest yaml.
     */
    public static final String CONDITION_NAME = "leplayerwonarea";

    /**
     * Resolved per profile at check time, so the location may contain variables that differ from
     * player to player.
     */
    private final VariableLocation areaLocation;

    /**
     * Constructor for the PlayerWonAreaCondition class.
     *
     * @param instruction the instruction to be used to create the condition.
     * @throws InstructionParseException if the instruction is not valid.
     */
    public PlayerWonAreaCondition(Instruction instruction) throws InstructionParseException {
        // Reads the next instruction argument as a location; a malformed location fails while the
        // quest is being loaded, not when it is checked.
        areaLocation = instruction.getLocation();
    }

    /**
     * Checks if the player won the area.
     *
     * @param profile the profile of the player.
     * @return true if the player won the area, false otherwise.
     * @throws QuestRuntimeException if the area is not found.
     */
    @Override
    public boolean check(Profile profile) throws QuestRuntimeException {
        // The location is resolved for this profile on every check, not once when the condition is
        // built.
        Location location = areaLocation.getLocation(profile);
        // The player's UUID is the key used to look up stored victory stats for the area.
        UUID playerUUID = profile.getPlayer().getPlayer().getUniqueId();

        try {
            UnloadedArea area = AreaQueryService.getInstance().findUnloadedAreaByLocation(location);
            // A player with no stats record for the area counts as not having won; one or more
            // recorded victories counts as won.
            return AreaPlayerStatsRepository.findByAreaAndPlayer(area.getAreaId(), playerUUID)
                    .map(e -> e.getNbVictories() > 0)
                    .orElse(false);
        } catch (NoAreaFoundException e) {
            // Unlike the events, a missing area here is passed back to BetonQuest as a runtime
            // error instead of only being logged.
            throw new QuestRuntimeException("No area found at the specified location: " + location.getX() + "," + location.getY() + "," + location.getZ() + ".");
        }
    }
}
