// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

import org.bukkit.block.Block;

/**
 * A command block running a command.
 */
public interface BlockCommandSender extends CommandSender {

    /**
     * @return the command block
     */
    Block getBlock();
}
