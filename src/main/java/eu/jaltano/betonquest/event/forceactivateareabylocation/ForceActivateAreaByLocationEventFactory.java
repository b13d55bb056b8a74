package eu.jaltano.betonquest.event.forceactivateareabylocation;

import eu.jaltano.betonquest.utils.BetonQuestUtils;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.api.quest.event.StaticEvent;
import org.betonquest.betonquest.api.quest.event.StaticEventFactory;
import org.betonquest.betonquest.exceptions.InstructionParseException;
import org.bukkit.Location;

/**
 * Factory for creating ForceActivateAreaByLocationEvent instances.
 * This factory is responsible for parsing the instruction and providing the location to the event.
 */
public class ForceActivateAreaByLocationEventFactory implements StaticEventFactory {

    /**
     * Parses the instruction to create a ForceActivateAreaByLocationEvent.
     *
     * @param instruction The instruction containing the configuration for the event.
     * @return A new instance of ForceActivateAreaByLocationEvent.
     * @throws InstructionParseException If the instruction is invalid or does not contain a valid location.
     */
    @Override
    public StaticEvent parseStaticEvent(Instruction instruction) throws InstructionParseException {
        // Only the next single token is taken as the location, so the location string must not
        // contain spaces.
        String inputLocation = instruction.next();
        try {
            // The string is parsed into a location once, while the quest is being loaded, so bad
            // coordinates show up then and not when the event fires.
            Location targetLocation = BetonQuestUtils.stringToLocation(inputLocation);
            return new ForceActivateAreaByLocationEvent(targetLocation);
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException from parsing is wrapped in InstructionParseException,
            // so BetonQuest reports the instruction as invalid.
            throw new InstructionParseException("Could not parse location in " + ForceActivateAreaByLocationEvent.EVENT_NAME + " event", e);
        }
    }
}
