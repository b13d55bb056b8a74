/*
 * Holds one rendered leaderboard row: rank, player name and preformatted value.
 */
package eu.jaltano.component.leaderboard;

public record LeaderboardEntry(int rank, String playerName, String formattedValue) {
}
