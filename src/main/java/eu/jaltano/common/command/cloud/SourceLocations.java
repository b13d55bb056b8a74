package eu.jaltano.common.command.cloud;

import org.bukkit.Location;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

/**
 * Where a command was sent from.
 */
public final class SourceLocations {

    private SourceLocations() {
    }

    /**
     * @param sender the command sender
     * @return the location of a player or other entity, the block of a command block, or null for
     * a sender with no position such as the console
     */
    public static Location ofSender(CommandSender sender) {
        // Entities are checked first, so a command block minecart, being an entity, reports its
        // own position rather than a block's.
        if (sender instanceof Entity entity) {
            return entity.getLocation();
        }
        if (sender instanceof BlockCommandSender blockSender) {
            return blockSender.getBlock().getLocation();
        }
        return null;
    }
}
