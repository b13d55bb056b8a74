// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory.meta.trim;

/**
 * An armour trim: a material and a pattern.
 */
public class ArmorTrim {

    private final TrimMaterial material;

    /**
     * @param material the trim material
     * @param pattern  the trim pattern (not kept: nothing reads it back)
     */
    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        this.material = material;
    }

    /**
     * @return the trim material
     */
    public TrimMaterial getMaterial() {
        return material;
    }
}
