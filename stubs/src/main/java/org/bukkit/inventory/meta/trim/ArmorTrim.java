// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory.meta.trim;

/**
 * An armour trim: a material and a pattern.
 */
public class ArmorTrim {

    private final TrimMaterial material;
    private final TrimPattern pattern;

    /**
     * @param material the trim material
     * @param pattern  the trim pattern
     */
    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    /**
     * @return the trim material
     */
    public TrimMaterial getMaterial() {
        return material;
    }

    /**
     * @return the trim pattern
     */
    public TrimPattern getPattern() {
        return pattern;
    }
}
