/*
 * Plain mutable holder for one area's aggregate figures: counts of players, victories and entries,
 * plus the four measures of a best record, all keyed by an integer area id. Every field starts at
 * zero, and each setter stores its value without checks, so the code that fills the object decides
 * whether the figures agree.
 */
package eu.jaltano.area.stats.entity;

public class AreaGlobalStatsEntity {

    /**
     * Name of the table this class's data maps to; nothing inside the class reads it, so the
     * mapping code must keep this string in line with the columns.
     */
    public static final String TABLE_NAME = "area_global_stats";

    private int areaId;
    private int nbPlayers;
    private int nbTotalVictories;
    private int nbEntries;
    /**
     * The four bestRecord fields are independent, and nothing here ties them to one run, so a
     * caller replacing the record should set all four together.
     */
    private long bestRecordDuration;
    private int bestRecordNbSteps;
    private int bestRecordNbActions;
    private int bestRecordNbBonus;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getNbPlayers() {
        return nbPlayers;
    }

    public void setNbPlayers(int nbPlayers) {
        this.nbPlayers = nbPlayers;
    }

    public int getNbTotalVictories() {
        return nbTotalVictories;
    }

    public void setNbTotalVictories(int nbTotalVictories) {
        this.nbTotalVictories = nbTotalVictories;
    }

    public int getNbEntries() {
        return nbEntries;
    }

    public void setNbEntries(int nbEntries) {
        this.nbEntries = nbEntries;
    }

    public long getBestRecordDuration() {
        return bestRecordDuration;
    }

    public void setBestRecordDuration(long bestRecordDuration) {
        this.bestRecordDuration = bestRecordDuration;
    }

    public int getBestRecordNbSteps() {
        return bestRecordNbSteps;
    }

    public void setBestRecordNbSteps(int bestRecordNbSteps) {
        this.bestRecordNbSteps = bestRecordNbSteps;
    }

    public int getBestRecordNbActions() {
        return bestRecordNbActions;
    }

    public void setBestRecordNbActions(int bestRecordNbActions) {
        this.bestRecordNbActions = bestRecordNbActions;
    }

    public int getBestRecordNbBonus() {
        return bestRecordNbBonus;
    }

    public void setBestRecordNbBonus(int bestRecordNbBonus) {
        this.bestRecordNbBonus = bestRecordNbBonus;
    }
}
