// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.api.quest.condition;

import org.betonquest.betonquest.api.profiles.Profile;
import org.betonquest.betonquest.exceptions.QuestRuntimeException;

/**
 * A condition checked for a player.
 */
public interface PlayerCondition {

    /**
     * @param profile the player's profile
     * @return true if the condition holds for the player
     * @throws QuestRuntimeException if it cannot be checked
     */
    boolean check(Profile profile) throws QuestRuntimeException;
}
