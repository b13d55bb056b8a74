// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Levelled;

/**
 * The data of a light block, implemented by the host.
 */
public interface Light extends Levelled {
}
