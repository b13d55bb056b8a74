package eu.jaltano.component.portal;

import org.bukkit.block.BlockFace;

/**
 * Immutable container for portal orientation (axis and normal).
 * Typed with Bukkit {@link BlockFace} for direct use in Bukkit API.
 *
 * @param portalAxis      the portal axis
 * @param normalDirection the normal direction
 */
public record PortalOrientation(BlockFace portalAxis, BlockFace normalDirection) {
}
