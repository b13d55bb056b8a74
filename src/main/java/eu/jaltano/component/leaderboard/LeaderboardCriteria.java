/*
 * Lists leaderboard criteria, each tying a SQL column name to a sort direction, the single scope
 * it belongs to, and a translation key for its title. Area and global criteria can share a column
 * name, e.g. "nb_entries", and are then told apart only by scope. The direction drives both
 * toOrderByClause and requiresPositiveValue.
 */
package eu.jaltano.component.leaderboard;

public enum LeaderboardCriteria {

    // ========== AREA scope (9) ==========
    RECORD_DURATION("record_duration", true, LeaderboardScope.AREA, "items.leaderboard_criteria_area_record_duration.name"),
    RECORD_NB_ACTIONS("record_nb_actions", true, LeaderboardScope.AREA, "items.leaderboard_criteria_area_record_nb_actions.name"),
    RECORD_NB_STEPS("record_nb_steps", true, LeaderboardScope.AREA, "items.leaderboard_criteria_area_record_nb_steps.name"),
    RECORD_NB_BONUS("record_nb_bonus", false, LeaderboardScope.AREA, "items.leaderboard_criteria_area_record_nb_bonus.name"),
    NB_VICTORIES("nb_victories", false, LeaderboardScope.AREA, "items.leaderboard_criteria_area_nb_victories.name"),
    AREA_NB_ENTRIES("nb_entries", false, LeaderboardScope.AREA, "items.leaderboard_criteria_area_nb_entries.name"),
    AREA_TOTAL_TIME_SPENT("total_time_spent", false, LeaderboardScope.AREA, "items.leaderboard_criteria_area_total_time_spent.name"),
    AREA_TOTAL_NB_STEPS("total_nb_steps", false, LeaderboardScope.AREA, "items.leaderboard_criteria_area_total_nb_steps.name"),
    AREA_TOTAL_NB_ACTIONS("total_nb_actions", false, LeaderboardScope.AREA, "items.leaderboard_criteria_area_total_nb_actions.name"),

    // ========== AREA scope (first-run-won, 4) ==========
    FIRST_RUN_WON_DURATION("first_run_won_duration", true, LeaderboardScope.AREA, "items.leaderboard_criteria_area_first_run_won_duration.name"),
    FIRST_RUN_WON_NB_ACTIONS("first_run_won_nb_actions", true, LeaderboardScope.AREA, "items.leaderboard_criteria_area_first_run_won_nb_actions.name"),
    FIRST_RUN_WON_NB_STEPS("first_run_won_nb_steps", true, LeaderboardScope.AREA, "items.leaderboard_criteria_area_first_run_won_nb_steps.name"),
    FIRST_RUN_WON_NB_BONUS("first_run_won_nb_bonus", false, LeaderboardScope.AREA, "items.leaderboard_criteria_area_first_run_won_nb_bonus.name"),

    // ========== GLOBAL scope (5) ==========
    NB_UNIQUE_AREAS_WON("nb_unique_areas_won", false, LeaderboardScope.GLOBAL, "items.leaderboard_criteria_global_nb_unique_areas_won.name"),
    NB_TOTAL_VICTORIES("nb_total_victories", false, LeaderboardScope.GLOBAL, "items.leaderboard_criteria_global_nb_total_victories.name"),
    GLOBAL_NB_ENTRIES("nb_entries", false, LeaderboardScope.GLOBAL, "items.leaderboard_criteria_global_nb_entries.name"),
    GLOBAL_TOTAL_TIME_SPENT("total_time_spent", false, LeaderboardScope.GLOBAL, "items.leaderboard_criteria_global_total_time_spent.name"),
    GLOBAL_TOTAL_NB_STEPS("total_nb_steps", false, LeaderboardScope.GLOBAL, "items.leaderboard_criteria_global_total_nb_steps.name"),
    GLOBAL_TOTAL_NB_ACTIONS("total_nb_actions", false, LeaderboardScope.GLOBAL, "items.leaderboard_criteria_global_total_nb_actions.name"),

    // ========== GLOBAL scope (bonus, 1) ==========
    NB_UNIQUE_BONUS_OBTAINED("nb_unique_bonus_obtained", false, LeaderboardScope.GLOBAL, "items.leaderboard_criteria_global_nb_unique_bonus_obtained.name");

    /**
     * Used as is in the ORDER BY text built by toOrderByClause.
     */
    private final String sqlColumn;
    /**
     * True sorts lowest first. It is set for the duration, action and step records and for their
     * first-run-won counterparts; every count criterion sorts descending.
     */
    private final boolean ascending;
    private final LeaderboardScope scope;
    private final String titleTranslationKey;

    LeaderboardCriteria(String sqlColumn, boolean ascending, LeaderboardScope scope, String titleTranslationKey) {
        this.sqlColumn = sqlColumn;
        this.ascending = ascending;
        this.scope = scope;
        this.titleTranslationKey = titleTranslationKey;
    }

    public String getSqlColumn() {
        return sqlColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    public LeaderboardScope getScope() {
        return scope;
    }

    /**
     * Each constant has exactly one of the two scopes, so this and isAreaOnly are always
     * opposites.
     */
    public boolean isGlobalOnly() {
        return scope == LeaderboardScope.GLOBAL;
    }

    public boolean isAreaOnly() {
        return scope == LeaderboardScope.AREA;
    }

    public String getTitleTranslationKey() {
        return titleTranslationKey;
    }

    public String toOrderByClause() {
        // e.g. RECORD_DURATION yields "record_duration ASC" and NB_VICTORIES yields "nb_victories
        // DESC".
        return sqlColumn + (ascending ? " ASC" : " DESC");
    }

    /**
     * Mirrors ascending, so only criteria sorted lowest first report needing positive values.
     */
    public boolean requiresPositiveValue() {
        return ascending;
    }
}
