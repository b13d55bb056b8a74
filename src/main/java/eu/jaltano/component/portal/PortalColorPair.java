package eu.jaltano.component.portal;

import java.util.List;

import org.bukkit.Material;

/**
 * A pair of materials used for portal rendering.
 *
 * @param primaryMaterial   The material for PRIMARY portals.
 * @param secondaryMaterial The material for SECONDARY portals.
 */
public record PortalColorPair(Material primaryMaterial, Material secondaryMaterial) {

    /**
     * The available portal color pairs.
     */
    public static final List<PortalColorPair> PALETTE = List.of(
            new PortalColorPair(Material.LIGHT_BLUE_CONCRETE, Material.ORANGE_CONCRETE),
            new PortalColorPair(Material.RED_CONCRETE, Material.PURPLE_CONCRETE),
            new PortalColorPair(Material.LIME_CONCRETE, Material.YELLOW_CONCRETE),
            new PortalColorPair(Material.PINK_CONCRETE, Material.CYAN_CONCRETE),
            new PortalColorPair(Material.WHITE_CONCRETE, Material.BLACK_CONCRETE),
            new PortalColorPair(Material.MAGENTA_CONCRETE, Material.LIGHT_GRAY_CONCRETE)
    );

    /**
     * Returns the material for the given portal type.
     *
     * @param type The portal type.
     * @return The associated material.
     */
    public Material getMaterial(PortalType type) {
        // Any type other than PRIMARY gets the secondary material.
        return type == PortalType.PRIMARY ? this.primaryMaterial : this.secondaryMaterial;
    }
}
