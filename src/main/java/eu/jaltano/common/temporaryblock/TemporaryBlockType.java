/*
 * Defines three kinds of temporary block, each with a priority from 0 to 2 and the set of
 * materials it covers. resolveBlockData decides how two block states requested at the same
 * position combine, taking the state already applied and the new one and returning the state to
 * keep. LIGHT keeps the brighter level, GLASS mixes the two stained glass colours through
 * LasersColor, and BARRIER always keeps the current state. lasersColorToStainedGlass turns a mixed
 * colour back into a stained glass material.
 */
package eu.jaltano.common.temporaryblock;

import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.util.BlockUtils;

import java.util.Set;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Light;

/**
 * Enumerates the different types of temporary blocks.
 * Each type has a priority and a set of matching materials.
 */
public enum TemporaryBlockType {
    /** Lowest priority - light levels */
    LIGHT(0, Set.of(Material.LIGHT)) {
        @Override
        public BlockData resolveBlockData(BlockData current, BlockData incoming) {
            // Both arguments must be Light data or the cast throws ClassCastException; current 5
            // and incoming 12 return a copy of incoming, while equal levels keep current.
            int currentLevel = ((Light) current).getLevel();
            int incomingLevel = ((Light) incoming).getLevel();
            if (incomingLevel > currentLevel) {
                // Cloned so that later edits to the returned data do not change the caller's
                // incoming object.
                return incoming.clone();
            }
            return current;
        }
    },
    /** Medium priority - stained glass (color mixing) */
    GLASS(1, Set.copyOf(BlockUtils.getStainedGlassBlockMaterials())) {
        @Override
        public BlockData resolveBlockData(BlockData current, BlockData incoming) {
            DyeColor currentDye = BlockUtils.getDyeColorFromMaterial(current.getMaterial());
            DyeColor incomingDye = BlockUtils.getDyeColorFromMaterial(incoming.getMaterial());
            LasersColor currentColor = LasersColor.fromDyeColor(currentDye);
            LasersColor incomingColor = LasersColor.fromDyeColor(incomingDye);
            if (currentColor == null || incomingColor == null) {
                throw new IllegalArgumentException(
                        "Unsupported stained glass color for merge: current=" + current.getMaterial() + ", incoming=" + incoming.getMaterial());
            }
            // Identical colours need no merge, so the current data is returned unchanged.
            if (currentColor == incomingColor) {
                return current;
            }
            // Set.of throws on duplicate elements, so the equal-colour check above must run first.
            LasersColor merged = LasersColor.merge(Set.of(currentColor, incomingColor));
            if (merged == null) {
                throw new IllegalArgumentException("Cannot merge LasersColors: " + currentColor + " + " + incomingColor);
            }
            Material resultMaterial = lasersColorToStainedGlass(merged);
            return resultMaterial.createBlockData();
        }
    },
    /** Highest priority - barrier blocks */
    BARRIER(2, Set.of(Material.BARRIER)) {
        @Override
        public BlockData resolveBlockData(BlockData current, BlockData incoming) {
            // Incoming data is ignored, so the first applied barrier state stays.
            return current;
        }
    };

    private final int priority;
    private final Set<Material> materials;
    TemporaryBlockType(int priority, Set<Material> materials) {
        this.priority = priority;
        this.materials = materials;
    }

    public abstract BlockData resolveBlockData(BlockData current, BlockData incoming);

    public int getPriority() {
        return priority;
    }

    public Set<Material> getMaterials() {
        return materials;
    }

    /**
     * Converts a LasersColor to its corresponding stained glass material.
     *
     * @param color the LasersColor
     * @return the corresponding stained glass material
     * @throws IllegalArgumentException if no mapping exists for the color
     */
    public static Material lasersColorToStainedGlass(LasersColor color) {
        Item glassItem = Item.getStainedGlass(color);
        if (glassItem == null) {
            throw new IllegalArgumentException("No stained glass mapping for LasersColor: " + color);
        }
        return glassItem.getMaterial();
    }
}
