// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.util;

/**
 * Three angles in radians (x, y, z), as an armor stand pose.
 */
public class EulerAngle {

    private final double x;
    private final double y;
    private final double z;

    public EulerAngle(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
