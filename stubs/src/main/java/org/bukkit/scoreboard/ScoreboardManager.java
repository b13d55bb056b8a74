// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.scoreboard;

/**
 * Creates scoreboards.
 */
public interface ScoreboardManager {

    /**
     * @return a new empty scoreboard
     */
    Scoreboard getNewScoreboard();

    /**
     * @return the server's own scoreboard, shown to players by default
     */
    Scoreboard getMainScoreboard();
}
