// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.scoreboard;

/**
 * A titled list of scores on a scoreboard.
 */
public interface Objective {

    /**
     * @param entry the text of a line
     * @return the line's score, created at 0 when new
     */
    Score getScore(String entry);

    /**
     * @param displayName the title shown above the lines
     */
    void setDisplayName(String displayName);

    /**
     * @param slot where the objective is shown, or null to hide it
     */
    void setDisplaySlot(DisplaySlot slot);
}
