/*
 * Mutable holder for one player's totals across all areas, keyed by the player UUID as text and
 * carrying the last name recorded for that player. Besides plain accessors it has a copy
 * constructor, so a caller can keep a separate snapshot of the values before changing them; the
 * before-and-after pair in the stats update event holds two such objects.
 */
package eu.jaltano.area.stats.entity;

public class PlayerGlobalStatsEntity {

    public static final String TABLE_NAME = "player_global_stats";

    private String playerUUID;
    private int nbUniqueAreasWon;
    private int nbTotalVictories;
    private int nbEntries;
    private long totalTimeSpent;
    private int totalNbSteps;
    private int totalNbActions;
    private int nbUniqueBonusObtained;
    private String lastKnownName;

    /**
     * Leaves every field at its default, zero or null, for the setters to fill.
     */
    public PlayerGlobalStatsEntity() {
    }

    /**
     * Copies all nine fields one by one; the two String fields share their references with the
     * source, which is harmless because String is immutable. Any field added later must also be
     * copied here, or the copy leaves it at its default. A null source throws NullPointerException
     * on the first field read.
     */
    public PlayerGlobalStatsEntity(PlayerGlobalStatsEntity source) {
        this.playerUUID = source.playerUUID;
        this.nbUniqueAreasWon = source.nbUniqueAreasWon;
        this.nbTotalVictories = source.nbTotalVictories;
        this.nbEntries = source.nbEntries;
        this.totalTimeSpent = source.totalTimeSpent;
        this.totalNbSteps = source.totalNbSteps;
        this.totalNbActions = source.totalNbActions;
        this.nbUniqueBonusObtained = source.nbUniqueBonusObtained;
        this.lastKnownName = source.lastKnownName;
    }

    public String getPlayerUUID() {
        return playerUUID;
    }

    public void setPlayerUUID(String playerUUID) {
        this.playerUUID = playerUUID;
    }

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

    public String getLastKnownName() {
        return lastKnownName;
    }

    public void setLastKnownName(String lastKnownName) {
        this.lastKnownName = lastKnownName;
    }
}
