/*
 * Builds a PlayerInventoryEntity from a player UUID and a Bukkit PlayerInventory, storing the UUID
 * in string form and the inventory as InventoryMapper's text.
 */
package eu.jaltano.common.inventory.saving.mapper;

import eu.jaltano.common.inventory.saving.entity.PlayerInventoryEntity;

import java.io.IOException;
import java.util.UUID;

import org.bukkit.inventory.PlayerInventory;

public class PlayerInventoryMapper {

    public static PlayerInventoryEntity toEntity(UUID playerUUID, PlayerInventory playerInventory) throws IOException {
        PlayerInventoryEntity playerInventoryEntity = new PlayerInventoryEntity();
        playerInventoryEntity.setPlayerUUID(playerUUID.toString());
        // An IOException from InventoryMapper propagates to the caller, so no half-filled entity
        // is returned.
        playerInventoryEntity.setSavedInventory(InventoryMapper.toEntity(playerInventory));
        return playerInventoryEntity;
    }

}
