// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.util;

/**
 * A mutable 3D vector.
 */
public class Vector implements Cloneable {

    protected double x;
    protected double y;
    protected double z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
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

    /**
     * Adds the other vector to this one.
     */
    public Vector add(Vector other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    /**
     * Scales this vector by a whole factor.
     */
    public Vector multiply(int factor) {
        return multiply((double) factor);
    }

    /**
     * Scales this vector by the factor.
     */
    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    /**
     * Scales this vector to length 1.
     */
    public Vector normalize() {
        double length = Math.sqrt(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;
        return this;
    }

    /**
     * Sets this vector to its cross product with the other one.
     */
    public Vector crossProduct(Vector other) {
        double newX = y * other.z - other.y * z;
        double newY = z * other.x - other.z * x;
        double newZ = x * other.y - other.x * y;
        x = newX;
        y = newY;
        z = newZ;
        return this;
    }

    /**
     * The angle to the other vector, in radians.
     */
    public float angle(Vector other) {
        double lengths = Math.sqrt((x * x + y * y + z * z) * (other.x * other.x + other.y * other.y + other.z * other.z));
        double cosine = (x * other.x + y * other.y + z * other.z) / lengths;
        return (float) Math.acos(Math.max(-1, Math.min(1, cosine)));
    }

    public Vector setX(double x) {
        this.x = x;
        return this;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector setZ(double z) {
        this.z = z;
        return this;
    }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Coordinates must match exactly here, unlike Bukkit, whose equals allows a difference
        // under 1e-6 and requires the same class.
        return o instanceof Vector other && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }

    /**
     * Subtracts the other vector from this one.
     */
    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * The dot product with the other vector.
     */
    public double dot(Vector other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /**
     * @return a new vector, the cross product of this one and the other one
     */
    public Vector getCrossProduct(Vector other) {
        return new Vector(y * other.z - other.y * z, z * other.x - other.z * x, x * other.y - other.x * y);
    }

    /**
     * @return the distance between the points this vector and the other one stand for
     */
    public double distance(Vector other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * @return a new location of the world at this point
     */
    public org.bukkit.Location toLocation(org.bukkit.World world) {
        return new org.bukkit.Location(world, x, y, z);
    }
}
