/*
 * Holds one row of the playerskeys table: a player's UUID as text plus the area id and component
 * id of a key chest, with a no-argument constructor and setters so rows are filled field by field.
 */
package eu.jaltano.component.lockkeychest.playerskeys.entity;

public class PlayersKeysEntity  {

    public static final String TABLE_NAME = "playerskeys";
    /**
     * Kept as a string to match the text column; the mapper fills it with UUID.toString().
     */
    private String playerUUID;
    private int keyChestAreaId;
    private int keyChestComponentId;

    public PlayersKeysEntity() {
    }
    
    public String getPlayerUUID() {
        return playerUUID;
    }

    public void setPlayerUUID(String playerUUID) {
        this.playerUUID = playerUUID;
    }

    public int getKeyChestAreaId() {
        return keyChestAreaId;
    }

    public void setKeyChestAreaId(int keyChestAreaId) {
        this.keyChestAreaId = keyChestAreaId;
    }

    public int getKeyChestComponentId() {
        return keyChestComponentId;
    }

    public void setKeyChestComponentId(int keyChestComponentId) {
        this.keyChestComponentId = keyChestComponentId;
    }
}
