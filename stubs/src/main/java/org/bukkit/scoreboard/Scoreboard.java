// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.scoreboard;

/**
 * A set of objectives shown to the players who have it.
 */
public interface Scoreboard {

    /**
     * @param name     the objective's unique name
     * @param criteria what updates its scores ("dummy": only the plugin)
     * @return the new objective
     */
    Objective registerNewObjective(String name, String criteria);

    /**
     * @param displayName the title shown above the scores
     */
    Objective registerNewObjective(String name, String criteria, String displayName);
}
