package eu.jaltano.betonquest.conditions.playerwonareacondition;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.api.quest.condition.PlayerCondition;
import org.betonquest.betonquest.api.quest.condition.PlayerConditionFactory;
import org.betonquest.betonquest.exceptions.InstructionParseException;

/**
 * Factory for creating PlayerWonAreaCondition instances.
 * This factory is used by the BetonQuest API to create player conditions.
 */
public class PlayerWonAreaConditionFactory implements PlayerConditionFactory {

    /**
     * Parses the instruction to create a PlayerWonAreaCondition.
     *
     * @param instruction The instruction containing the configuration for the condition.
     * @return A new instance of PlayerWonAreaCondition.
     * @throws InstructionParseException If the instruction is invalid.
     */
    @Override
    public PlayerCondition parsePlayer(Instruction instruction) throws InstructionParseException {
        // A new condition is built for each instruction, so each one keeps its own parsed
        // location.
        return new PlayerWonAreaCondition(instruction);
    }
}
