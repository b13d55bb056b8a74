/*
 * Rebuilds a PlayerCheckpoint from a stored row. The UUID string is parsed and the world name is
 * resolved through the server. The two sets of coordinates and facing become Locations. Both
 * Locations share the row's single world, and either one becomes null when its five stored values
 * are all zero.
 */
package eu.jaltano.player.checkpoint.mapper;

import eu.jaltano.player.checkpoint.PlayerCheckpoint;
import eu.jaltano.player.checkpoint.entity.PlayerCheckpointEntity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class PlayerCheckpointMapper {

    public static PlayerCheckpoint toPlayerCheckpoint(PlayerCheckpointEntity entity) {
        UUID playerUUID = UUID.fromString(entity.getPlayerUUID());
        String worldName = entity.getWorld();
        World world = Bukkit.getServer().getWorld(worldName);

        double checkpointX = entity.getCheckpointX();
        double checkpointY = entity.getCheckpointY();
        double checkpointZ = entity.getCheckpointZ();
        float checkpointPitch = entity.getCheckpointPitch();
        float checkpointYaw = entity.getCheckpointYaw();
        Location checkpoint;
        // All five values exactly zero are read as "no checkpoint stored", so a real checkpoint at
        // the origin with yaw and pitch zero also comes back as null.
        if (checkpointX == 0 && checkpointY == 0 && checkpointZ == 0 && checkpointPitch == 0 && checkpointYaw == 0) {
            checkpoint = null;
        }
        else {
            // Location takes yaw before pitch, the reverse of the order the values are read above.
            checkpoint = new Location(world, checkpointX, checkpointY, checkpointZ, checkpointYaw, checkpointPitch);
        }

        double vcheckpointX = entity.getVcheckpointX();
        double vcheckpointY = entity.getVcheckpointY();
        double vcheckpointZ = entity.getVcheckpointZ();
        float vcheckpointPitch = entity.getVcheckpointPitch();
        float vcheckpointYaw = entity.getVcheckpointYaw();
        Location victoryCheckpoint;
        if (vcheckpointX == 0 && vcheckpointY == 0 && vcheckpointZ == 0 && vcheckpointPitch == 0 && vcheckpointYaw == 0) {
            victoryCheckpoint = null;
        }
        else {
            victoryCheckpoint = new Location(world, vcheckpointX, vcheckpointY, vcheckpointZ, vcheckpointYaw, vcheckpointPitch);
        }

        return new PlayerCheckpoint(playerUUID, worldName, checkpoint, victoryCheckpoint, entity.isLastCheckpointReachedAVictoryCheckpoint());
    }
}
