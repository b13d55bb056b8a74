package eu.jaltano.common.util;

import eu.jaltano.common.items.LasersColor;

import java.util.Arrays;
import java.util.Set;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockUtils {

    /**
     * Search order matters: the first passable neighbour wins, so the block above is preferred and
     * the block below is tried last.
     */
    private static final BlockFace[] DROP_SEARCH_ORDER = {
            BlockFace.UP, BlockFace.NORTH, BlockFace.EAST,
            BlockFace.SOUTH, BlockFace.WEST, BlockFace.DOWN
    };

    private BlockUtils() {
        // Classe utilitaire non instanciable
    }

    /**
     * Retourne la localisation donnée si son bloc est passable. Sinon, retourne
     * le centre (en x et z) du premier bloc adjacent passable, en cherchant dans l'ordre :
     * haut, nord, est, sud, ouest, bas.
     * Si tous les blocs adjacents sont solides, retourne la localisation donnée.
     *
     * @param origin Localisation d'origine
     * @return Localisation adjacente passable, ou originale si aucune n'est trouvée
     */
    public static Location findDropLocation(Location origin) {
        Block originBlock = origin.getBlock();
        // A passable origin is returned as given, without the 0.5 centring applied to neighbours.
        if (originBlock.isPassable()) {
            return origin;
        }
        for (BlockFace face : DROP_SEARCH_ORDER) {
            Block adjacent = originBlock.getRelative(face);
            if (adjacent.isPassable()) {
                // getLocation() is the block's minimum corner, so adding 0.5 on x and z centres
                // the drop and y stays at the block floor. For example, a block at (10, 64, -3)
                // gives (10.5, 64, -2.5).
                return adjacent.getLocation().add(0.5, 0, 0.5); //Doit être centré sur x et z
            }
        }
        // When all six neighbours are solid, the origin is returned even though its own block is
        // not passable.
        return origin;
    }

    /**
     * Vérifie si le Material est LIGHT, un type d'air ou STRUCTURE_VOID
     *
     * @param type
     * @return true si le Material est LIGHT, AIR, VOID_AIR, CAVE_AIR ou STRUCTURE_VOID, false sinon
     */
    public static boolean isLightOrVoid(Material type) {
        // Switching on a null Material throws NullPointerException.
        return switch (type) {
            case LIGHT, AIR, VOID_AIR, CAVE_AIR, STRUCTURE_VOID -> true;
            default -> false;
        };
    }

    /**
     * Retourne la couleur du miroir correspondant au bloc,
     * ou null si le bloc n'est pas une poudre de béton.
     *
     * @param material type de bloc à vérifier
     * @return couleur du miroir, ou null
     */
    public static LasersColor getMirrorColor(Material material) {
        // The suffix check keeps other materials whose names merely begin with a dye colour name
        // from counting as mirrors.
        if (!material.name().endsWith("_CONCRETE_POWDER")) {
            return null;
        }
        DyeColor dyeColor = getDyeColorFromMaterial(material);
        return dyeColor == null ? null : LasersColor.fromDyeColor(dyeColor);
    }

    /**
     * Vérifie si le Material correspond à un miroir (poudre de béton colorée)
     *
     * @param material
     * @return true si le Material est un miroir, false sinon
     */
    public static boolean isMirrorBlock(Material material) {
        // False both for non-powder blocks and for powder whose name matches no dye colour.
        return getMirrorColor(material) != null;
    }

    /**
     * Vérifie si le Material est une stained glass pane
     *
     * @param type
     * @return true si le Material est une stained glass pane
     */
    public static boolean isGlassPane(Material type) {
        // Seuls les (_)STAINED_GLASS_PANE sont vérifiés ici ; GLASS_PANE n'est pas inclus.
        return switch (type) {
            // These cases must stay in step with isGlassBlock and getStainedGlassBlockMaterials
            // for the same sixteen colours.
            case BLACK_STAINED_GLASS_PANE,
                    BLUE_STAINED_GLASS_PANE,
                    BROWN_STAINED_GLASS_PANE,
                    CYAN_STAINED_GLASS_PANE,
                    GRAY_STAINED_GLASS_PANE,
                    GREEN_STAINED_GLASS_PANE,
                    LIME_STAINED_GLASS_PANE,
                    MAGENTA_STAINED_GLASS_PANE,
                    ORANGE_STAINED_GLASS_PANE,
                    PINK_STAINED_GLASS_PANE,
                    PURPLE_STAINED_GLASS_PANE,
                    RED_STAINED_GLASS_PANE,
                    WHITE_STAINED_GLASS_PANE,
                    YELLOW_STAINED_GLASS_PANE,
                    LIGHT_GRAY_STAINED_GLASS_PANE,
                    LIGHT_BLUE_STAINED_GLASS_PANE -> true;
            default -> false;
        };
    }

    /**
     * Vérifie si le Material est un bloc de STAINED_GLASS
     *
     * @param type
     * @return true si le Material est un bloc de STAINED_GLASS
     */
    public static boolean isGlassBlock(Material type) {
        // Seuls les (_)STAINED_GLASS sont vérifiés ici ; GLASS n'est pas inclus.
        return switch (type) {
            case BLACK_STAINED_GLASS,
                    BLUE_STAINED_GLASS,
                    BROWN_STAINED_GLASS,
                    CYAN_STAINED_GLASS,
                    GRAY_STAINED_GLASS,
                    GREEN_STAINED_GLASS,
                    LIME_STAINED_GLASS,
                    MAGENTA_STAINED_GLASS,
                    ORANGE_STAINED_GLASS,
                    PINK_STAINED_GLASS,
                    PURPLE_STAINED_GLASS,
                    RED_STAINED_GLASS,
                    WHITE_STAINED_GLASS,
                    YELLOW_STAINED_GLASS,
                    LIGHT_GRAY_STAINED_GLASS,
                    LIGHT_BLUE_STAINED_GLASS-> true;
            default -> false;
        };
    }

    /**
     * Vérifie si le Material est une Glass Pane ou un block de vitre
     *
     * @param type
     * @return true si le Material est une stained glass pane ou un bloc de stained glass
     */
    public static boolean isGlassOrStainedGlass(Material type) {
        // Plain GLASS and GLASS_PANE give false here.
        return isGlassPane(type) || isGlassBlock(type);
    }

    /**
     * Retourne l'ensemble des Materials des blocks de vitre colorés
     *
     * @return l'ensemble des Materials des blocks de vitre colorés
     */
    public static Set<Material> getStainedGlassBlockMaterials(){
        // Set.of builds a new immutable set on every call, so callers cannot add to or remove from
        // it.
        return Set.of(Material.BLACK_STAINED_GLASS,
                Material.BLUE_STAINED_GLASS,
                Material.BROWN_STAINED_GLASS,
                Material.CYAN_STAINED_GLASS,
                Material.GRAY_STAINED_GLASS,
                Material.GREEN_STAINED_GLASS,
                Material.LIME_STAINED_GLASS,
                Material.MAGENTA_STAINED_GLASS,
                Material.ORANGE_STAINED_GLASS,
                Material.PINK_STAINED_GLASS,
                Material.PURPLE_STAINED_GLASS,
                Material.RED_STAINED_GLASS,
                Material.WHITE_STAINED_GLASS,
                Material.YELLOW_STAINED_GLASS,
                Material.LIGHT_GRAY_STAINED_GLASS,
                Material.LIGHT_BLUE_STAINED_GLASS
        );
    }

    /**
     * Retourne la couleur correspondant au Material  donné
     *
     * @param material material
     * @return la couleur correspondante, ou null si invalide
     */
    public static DyeColor getDyeColorFromMaterial(Material material) {
        // Matching is by name prefix only, so any material whose name starts with a dye colour
        // name matches, not only coloured blocks. Null is returned when no dye colour prefixes the
        // name.
        return Arrays.stream(DyeColor.values())
                .filter(dyeColor -> material.name().startsWith(dyeColor.name()))
                .findAny()
                .orElse(null);
    }

}
