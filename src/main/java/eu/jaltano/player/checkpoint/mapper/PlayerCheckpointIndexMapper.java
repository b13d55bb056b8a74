/*
 * Turns a stored index entity into a PlayerCheckpointIndex by parsing the UUID string and
 * resolving both world names through Bukkit.
 */
package eu.jaltano.player.checkpoint.mapper;

import eu.jaltano.player.checkpoint.PlayerCheckpointIndex;
import eu.jaltano.player.checkpoint.entity.PlayerCheckpointIndexEntity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class PlayerCheckpointIndexMapper {

    public static PlayerCheckpointIndex toPlayerCheckpointIndex(PlayerCheckpointIndexEntity entity) {
        // Bukkit.getWorld returns null when no loaded world has that name, so either world may be
        // null.
        World world = Bukkit.getWorld(entity.getWorld());
        World victoryWorld = Bukkit.getWorld(entity.getVworld());

        return new PlayerCheckpointIndex(UUID.fromString(entity.getPlayerUUID()), world, victoryWorld, entity.isLastCheckpointReachedAVictoryCheckpoint());
    }
}
