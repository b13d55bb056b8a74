/*
 * Plain holder for one row of the bonus_obtained table: a bonus component id, a player UUID stored
 * as text, and a pickup time also kept as text.
 */
package eu.jaltano.component.bonus.entity;

public class BonusObtainedEntity {

    /**
     * Used by the repository to build every SQL statement for this table.
     */
    public static final String TABLE_NAME = "bonus_obtained";

    private int componentId;
    private String playerUUID;
    private String obtainedAt;

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public String getPlayerUUID() {
        return playerUUID;
    }

    public void setPlayerUUID(String playerUUID) {
        this.playerUUID = playerUUID;
    }

    public String getObtainedAt() {
        return obtainedAt;
    }

    public void setObtainedAt(String obtainedAt) {
        this.obtainedAt = obtainedAt;
    }
}
