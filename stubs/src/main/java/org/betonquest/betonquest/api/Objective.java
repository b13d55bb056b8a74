// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.api.profiles.Profile;
import org.betonquest.betonquest.exceptions.InstructionParseException;

/**
 * A goal players have to reach, listening to the game while some player has it.
 */
public abstract class Objective {

    /**
     * The profiles having this objective.
     */
    private final Set<Profile> profiles = ConcurrentHashMap.newKeySet();

    /**
     * @param instruction the objective's instruction
     * @throws InstructionParseException if the instruction is not valid
     */
    protected Objective(Instruction instruction) throws InstructionParseException {
    }

    /**
     * @return true if the player has this objective
     */
    public final boolean containsPlayer(Profile profile) {
        // Nothing here adds a profile, so this is always false; BetonQuest adds players who start
        // it.
        return profiles.contains(profile);
    }

    /**
     * The stand-in holds no conditions on objectives, so they always pass.
     *
     * @return true if the objective's conditions hold for the player
     */
    public final boolean checkConditions(Profile profile) {
        return true;
    }

    /**
     * Marks the objective reached by the player, who no longer has it.
     */
    public final void completeObjective(Profile profile) {
        profiles.remove(profile);
    }

    /**
     * Starts listening.
     */
    public abstract void start();

    /**
     * Stops listening.
     */
    public abstract void stop();

    /**
     * @return the data a player starts the objective with
     */
    public abstract String getDefaultDataInstruction();

    /**
     * @return the value of a property of the objective for a player
     */
    public abstract String getProperty(String name, Profile profile);
}
