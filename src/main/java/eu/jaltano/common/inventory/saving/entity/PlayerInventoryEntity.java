/*
 * Holds one saved-inventory row: the player's UUID as text and the serialized inventory text, with
 * bean-style accessors and an empty constructor.
 */
package eu.jaltano.common.inventory.saving.entity;

public class PlayerInventoryEntity {
    /**
     * Table name used by every SQL statement in the repository.
     */
    public static final String TABLE_NAME = "playersinventories";

    private String playerUUID;
    private String savedInventory;

    public PlayerInventoryEntity() {

    }

    public String getPlayerUUID() {
        return playerUUID;
    }

    public void setPlayerUUID(String playerUUID) {
        this.playerUUID = playerUUID;
    }

    public String getSavedInventory() {
        return savedInventory;
    }

    public void setSavedInventory(String savedInventory) {
        this.savedInventory = savedInventory;
    }
}
