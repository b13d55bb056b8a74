// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.scoreboard;

/**
 * One line of an objective.
 */
public interface Score {

    /**
     * @param score the value shown and ordered by
     */
    void setScore(int score);
}
