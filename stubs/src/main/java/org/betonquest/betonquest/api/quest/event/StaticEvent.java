// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.api.quest.event;

import org.betonquest.betonquest.exceptions.QuestRuntimeException;

/**
 * A quest event run without a player.
 */
public interface StaticEvent {

    /**
     * Runs the event.
     *
     * @throws QuestRuntimeException if it fails
     */
    void execute() throws QuestRuntimeException;
}
