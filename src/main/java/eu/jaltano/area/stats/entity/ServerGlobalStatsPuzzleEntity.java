/*
 * Mutable holder for server-wide counts about the puzzle content itself (areas, components and
 * bonuses) rather than about play; every field is set and read without checks.
 */
package eu.jaltano.area.stats.entity;

public class ServerGlobalStatsPuzzleEntity {

    public static final String TABLE_NAME = "server_global_stats_puzzle";

    private int nbAreas;
    private int nbComponentsTotal;
    /**
     * Unlike the other counts this is a String, so any per-type breakdown is stored as text in
     * whatever format its writer chooses.
     */
    private String nbComponentsByType;
    private int nbBonusTotal;

    public int getNbAreas() {
        return nbAreas;
    }

    public void setNbAreas(int nbAreas) {
        this.nbAreas = nbAreas;
    }

    public int getNbComponentsTotal() {
        return nbComponentsTotal;
    }

    public void setNbComponentsTotal(int nbComponentsTotal) {
        this.nbComponentsTotal = nbComponentsTotal;
    }

    public String getNbComponentsByType() {
        return nbComponentsByType;
    }

    public void setNbComponentsByType(String nbComponentsByType) {
        this.nbComponentsByType = nbComponentsByType;
    }

    public int getNbBonusTotal() {
        return nbBonusTotal;
    }

    public void setNbBonusTotal(int nbBonusTotal) {
        this.nbBonusTotal = nbBonusTotal;
    }
}
