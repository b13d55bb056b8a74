/*
 * Mutable holder for server-wide totals, with the same counters as the per-player global stats but
 * no player key or name, so a single instance covers the whole server. Fields default to zero, and
 * the setters store values without checks.
 */
package eu.jaltano.area.stats.entity;

public class ServerGlobalStatsEntity {

    /**
     * Table name for this data; the class exposes it but never reads it.
     */
    public static final String TABLE_NAME = "server_global_stats";

    private int nbUniqueAreasWon;
    private int nbTotalVictories;
    private int nbEntries;
    /**
     * totalTimeSpent is the only long here; the other totals are int and wrap silently on overflow
     * if summed past Integer.MAX_VALUE.
     */
    private long totalTimeSpent;
    private int totalNbSteps;
    private int totalNbActions;
    private int nbUniqueBonusObtained;

    public int getNbUniqueAreasWon() {
        return nbUniqueAreasWon;
    }

    public void setNbUniqueAreasWon(int nbUniqueAreasWon) {
        this.nbUniqueAreasWon = nbUniqueAreasWon;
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

    public int getNbUniqueBonusObtained() {
        return nbUniqueBonusObtained;
    }

    public void setNbUniqueBonusObtained(int nbUniqueBonusObtained) {
        this.nbUniqueBonusObtained = nbUniqueBonusObtained;
    }
}
