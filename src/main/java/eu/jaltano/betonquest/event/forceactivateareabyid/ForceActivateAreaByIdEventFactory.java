/*
 * Reads the next instruction argument as an integer area ID and wraps it in a force-activate
 * event; whether the area exists is checked only when the event runs.
 */
package eu.jaltano.betonquest.event.forceactivateareabyid;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.api.quest.event.StaticEvent;
import org.betonquest.betonquest.api.quest.event.StaticEventFactory;
import org.betonquest.betonquest.exceptions.InstructionParseException;

public class ForceActivateAreaByIdEventFactory implements StaticEventFactory {
    @Override
    public StaticEvent parseStaticEvent(Instruction instruction) throws InstructionParseException {
        try {
            // For example "7" gives 7, while "7.5" or text beyond the int range throws
            // NumberFormatException.
            int areaId = Integer.parseInt(instruction.next());
            return new ForceActivateAreaByIdEvent(areaId);
        } catch (NumberFormatException e) {
            throw new InstructionParseException("Could not parse areaId in " + ForceActivateAreaByIdEvent.EVENT_NAME + " event", e);
        }
    }
}
