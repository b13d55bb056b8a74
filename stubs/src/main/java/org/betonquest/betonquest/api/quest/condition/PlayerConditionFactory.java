// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.api.quest.condition;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.exceptions.InstructionParseException;

/**
 * Builds player conditions from quest file instructions.
 */
public interface PlayerConditionFactory {

    /**
     * @param instruction the condition's instruction
     * @return the condition
     * @throws InstructionParseException if the instruction is not valid
     */
    PlayerCondition parsePlayer(Instruction instruction) throws InstructionParseException;
}
