/*
 * Chooses whether a leaderboard ranks players per area or server-wide.
 */
package eu.jaltano.component.leaderboard;

public enum LeaderboardScope {
    AREA,
    GLOBAL
}
