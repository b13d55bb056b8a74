// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data.type;

import org.bukkit.block.data.AnaloguePowerable;

/**
 * The block data of a redstone wire, implemented by the host.
 */
public interface RedstoneWire extends AnaloguePowerable {
}
