// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.api.quest.event;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.exceptions.InstructionParseException;

/**
 * Builds static events from quest file instructions.
 */
public interface StaticEventFactory {

    /**
     * @param instruction the event's instruction
     * @return the event
     * @throws InstructionParseException if the instruction is not valid
     */
    StaticEvent parseStaticEvent(Instruction instruction) throws InstructionParseException;
}
