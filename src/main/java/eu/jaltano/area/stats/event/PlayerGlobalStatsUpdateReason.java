/*
 * Causes attached to a player global stats update event, saying why the figures changed.
 */
package eu.jaltano.area.stats.event;

public enum PlayerGlobalStatsUpdateReason {

    PLAYER_ENTERED_AREA,
    PLAYER_LEFT_AREA_NO_VICTORY,
    PLAYER_WON_AREA,
    BONUS_CONFIRMED,
    AREA_DELETED,
    BONUS_COMPONENT_REMOVED,
    PROGRESS_RESET
}
