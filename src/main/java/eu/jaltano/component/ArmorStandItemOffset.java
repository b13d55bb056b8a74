package eu.jaltano.component;

import org.bukkit.util.Vector;

/**
 * Where an item sits on a component armor stand: the pivot of its pose above the armor stand's
 * feet, and the item centre from that pivot in the pose's own frame (before rotation).
 */
public enum ArmorStandItemOffset {
    /** The helmet: the head pivots at the neck and the item centre is a quarter block above it. */
    HEAD(new Vector(0, 1.4375, 0), new Vector(0, 0.25, 0));

    /**
     * Unrotated, the helmet's item centre is 1.4375 + 0.25 = 1.6875 blocks above the feet.
     */
    private final Vector pivot;
    private final Vector itemCenter;

    ArmorStandItemOffset(Vector pivot, Vector itemCenter) {
        this.pivot = pivot;
        this.itemCenter = itemCenter;
    }

    /**
     * @return a copy of the pivot, from the armor stand's feet
     */
    public Vector getPivot() {
        // Copies: Bukkit vectors are mutable and this one is shared by every caller.
        return pivot.clone();
    }

    /**
     * @return a copy of the item centre, from the pivot, unrotated
     */
    public Vector getItemCenter() {
        return itemCenter.clone();
    }
}
