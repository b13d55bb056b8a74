package eu.jaltano.player;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;

/**
 * The materials that rays go through: the solid blocks a laser particle crosses, and the blocks a
 * player's aim passes when picking a block.
 */
public class CrossableMaterials {

    private static CrossableMaterials instance;

    private final Set<Material> particleCrossableMaterials;
    private final Set<Material> notSelectableMaterials;

    private CrossableMaterials() {
        // EnumSet.of gives a mutable set, so the loop below can add to it.
        Set<Material> crossable = EnumSet.of(Material.GLASS, Material.GLASS_PANE);
        // Matching on the name suffix picks up every colour, such as RED_STAINED_GLASS and
        // RED_STAINED_GLASS_PANE, without listing each one.
        for (Material material : Material.values()) {
            // Every stained glass block and pane.
            if (material.name().endsWith("_STAINED_GLASS") || material.name().endsWith("_STAINED_GLASS_PANE")) {
                crossable.add(material);
            }
        }
        // Both sets are wrapped as unmodifiable, so callers cannot change them.
        particleCrossableMaterials = Collections.unmodifiableSet(crossable);
        notSelectableMaterials = Collections.unmodifiableSet(EnumSet.of(
                Material.AIR, Material.CAVE_AIR, Material.VOID_AIR, Material.LIGHT, Material.STRUCTURE_VOID, Material.WATER));
    }

    /**
     * @return the instance
     */
    public static CrossableMaterials getInstance() {
        // Built on first use; the null check has no locking.
        if (instance == null) {
            instance = new CrossableMaterials();
        }
        return instance;
    }

    /**
     * @return the solid materials a laser particle goes through
     */
    public Set<Material> getParticleCrossableMaterials() {
        return particleCrossableMaterials;
    }

    /**
     * @return the materials a player's aim goes through when picking a block (air, light blocks
     * left by lasers, water)
     */
    public Set<Material> getNotSelectableMaterials() {
        return notSelectableMaterials;
    }
}
