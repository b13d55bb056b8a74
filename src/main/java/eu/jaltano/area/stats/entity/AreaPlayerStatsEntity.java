/*
 * Mutable holder for one player's statistics in one area, identified by an int area id together
 * with the player's UUID stored as text. It groups three sets of figures: the best run (record
 * fields), the first winning run (firstRunWon fields), and running counts and totals across
 * entries. No method computes or validates anything; each setter overwrites its field, numbers
 * start at zero and the UUID starts null until set.
 */
package eu.jaltano.area.stats.entity;

public class AreaPlayerStatsEntity {

    /**
     * Name of the table this class maps to; the class never reads it.
     */
    public static final String TABLE_NAME = "area_player_stats";

    private int areaId;
    /**
     * Held as a String, unlike the java.util.UUID carried by the stats update event, so converting
     * to and from UUID is up to the caller.
     */
    private String playerUUID;
    private long recordDuration;
    private int recordNbActions;
    private int recordNbSteps;
    private int recordNbBonus;
    private int nbVictories;
    /**
     * The firstRunWon fields stay at zero until set, and nothing here tells an unset value apart
     * from a stored zero.
     */
    private long firstRunWonDuration;
    private int firstRunWonNbActions;
    private int firstRunWonNbSteps;
    private int firstRunWonNbBonus;
    private int nbEntries;
    /**
     * These are plain accumulators with no overflow guard: time is a long, but the step and action
     * totals are int and wrap past Integer.MAX_VALUE if a caller keeps adding to them.
     */
    private long totalTimeSpent;
    private int totalNbSteps;
    private int totalNbActions;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getPlayerUUID() {
        return playerUUID;
    }

    public void setPlayerUUID(String playerUUID) {
        this.playerUUID = playerUUID;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public int getRecordNbActions() {
        return recordNbActions;
    }

    public void setRecordNbActions(int recordNbActions) {
        this.recordNbActions = recordNbActions;
    }

    public int getRecordNbSteps() {
        return recordNbSteps;
    }

    public void setRecordNbSteps(int recordNbSteps) {
        this.recordNbSteps = recordNbSteps;
    }

    public int getRecordNbBonus() {
        return recordNbBonus;
    }

    public void setRecordNbBonus(int recordNbBonus) {
        this.recordNbBonus = recordNbBonus;
    }

    public int getNbVictories() {
        return nbVictories;
    }

    public void setNbVictories(int nbVictories) {
        this.nbVictories = nbVictories;
    }

    public int getNbEntries() {
        return nbEntries;
    }

    public void setNbEntries(int nbEntries) {
        this.nbEntries = nbEntries;
    }

    public long getTotalTimeSpent() {
        return totalTimeSpent;
    }

    public void setTotalTimeSpent(long totalTimeSpent) {
        this.totalTimeSpent = totalTimeSpent;
    }

    public int getTotalNbSteps() {
        return totalNbSteps;
    }

    public void setTotalNbSteps(int totalNbSteps) {
        this.totalNbSteps = totalNbSteps;
    }

    public int getTotalNbActions() {
        return totalNbActions;
    }

    public void setTotalNbActions(int totalNbActions) {
        this.totalNbActions = totalNbActions;
    }

    public long getFirstRunWonDuration() {
        return firstRunWonDuration;
    }

    public void setFirstRunWonDuration(long firstRunWonDuration) {
        this.firstRunWonDuration = firstRunWonDuration;
    }

    public int getFirstRunWonNbActions() {
        return firstRunWonNbActions;
    }

    public void setFirstRunWonNbActions(int firstRunWonNbActions) {
        this.firstRunWonNbActions = firstRunWonNbActions;
    }

    public int getFirstRunWonNbSteps() {
        return firstRunWonNbSteps;
    }

    public void setFirstRunWonNbSteps(int firstRunWonNbSteps) {
        this.firstRunWonNbSteps = firstRunWonNbSteps;
    }

    public int getFirstRunWonNbBonus() {
        return firstRunWonNbBonus;
    }

    public void setFirstRunWonNbBonus(int firstRunWonNbBonus) {
        this.firstRunWonNbBonus = firstRunWonNbBonus;
    }
}
