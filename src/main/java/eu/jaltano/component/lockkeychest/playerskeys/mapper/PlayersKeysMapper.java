/*
 * Turns a player's UUID and LockKeyChest objects into PlayersKeysEntity rows ready for the
 * repository. Each row takes its area id from the chest's area and its component id from the chest
 * itself.
 */
package eu.jaltano.component.lockkeychest.playerskeys.mapper;

import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.lockkeychest.playerskeys.entity.PlayersKeysEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayersKeysMapper {

    private PlayersKeysMapper() {
    }

    public static PlayersKeysEntity toEntity(
            UUID playerUUID,
            LockKeyChest keyChest
    ) {
        PlayersKeysEntity entity = new PlayersKeysEntity();
        entity.setPlayerUUID(playerUUID.toString());
        entity.setKeyChestAreaId(keyChest.getArea().getAreaId());
        entity.setKeyChestComponentId(keyChest.getComponentId());
        return entity;
    }

    /**
     * Builds a new list in input order by passing each chest to the single-chest overload, with
     * the same UUID on every entity. An empty list yields an empty list.
     */
    public static List<PlayersKeysEntity> toEntity(
            UUID playerUUID,
            List<LockKeyChest> keyChest
    ) {
        List<PlayersKeysEntity> entities = new ArrayList<>();
        for (LockKeyChest key : keyChest) {
            entities.add(
                    toEntity(
                            playerUUID,
                            key
                    )
            );
        }
        return entities;
    }

}
