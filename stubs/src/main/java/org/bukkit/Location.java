// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

/**
 * A position, with a world, a yaw and a pitch.
 */
public class Location implements Cloneable {

    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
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

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    /**
     * The distance to the other location; both must be in the same world.
     */
    public double distance(Location other) {
        // Two locations without a world pass this check here; Bukkit throws when either world is
        // null.
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between worlds");
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Subtracts the coordinates of the other location from this one; both must be in the same world.
     */
    public Location subtract(Location other) {
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot subtract locations of different worlds");
        }
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    /**
     * The length of the coordinates seen as a vector.
     */
    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public org.bukkit.util.Vector toVector() {
        return new org.bukkit.util.Vector(x, y, z);
    }

    /**
     * The unit vector of the view direction given by yaw and pitch (yaw 0 looks towards +Z, pitch 90 looks down).
     */
    public org.bukkit.util.Vector getDirection() {
        double pitchRadians = Math.toRadians(pitch);
        double yawRadians = Math.toRadians(yaw);
        double horizontal = Math.cos(pitchRadians);
        return new org.bukkit.util.Vector(-horizontal * Math.sin(yawRadians), -Math.sin(pitchRadians),
                horizontal * Math.cos(yawRadians));
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location other)) {
            return false;
        }
        // Coordinates compare with == here, so 0.0 equals -0.0 and NaN never matches; Bukkit
        // compares their bits.
        return java.util.Objects.equals(world, other.world) && x == other.x && y == other.y && z == other.z
                && yaw == other.yaw && pitch == other.pitch;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
                + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }

    /**
     * Adds the vector to this location.
     */
    public Location add(org.bukkit.util.Vector vector) {
        x += vector.getX();
        y += vector.getY();
        z += vector.getZ();
        return this;
    }

    /**
     * The squared distance to the other location; both must be in the same world.
     */
    public double distanceSquared(Location other) {
        // Likewise, Bukkit throws here when either world is null.
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between worlds");
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * @return the x of the block holding this location
     */
    public int getBlockX() {
        return (int) Math.floor(x);
    }

    /**
     * @return the y of the block holding this location
     */
    public int getBlockY() {
        return (int) Math.floor(y);
    }

    /**
     * @return the z of the block holding this location
     */
    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /**
     * @return the block holding this location
     */
    public org.bukkit.block.Block getBlock() {
        return world.getBlockAt(this);
    }

    /**
     * Adds the offsets to this location.
     */
    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    /**
     * Subtracts the offsets from this location.
     */
    public Location subtract(org.bukkit.util.Vector vector) {
        return subtract(vector.getX(), vector.getY(), vector.getZ());
    }

    public Location subtract(double x, double y, double z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    /**
     * @return the chunk holding this location
     */
    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    /**
     * Turns the yaw and pitch of this location to look along the vector.
     */
    public Location setDirection(org.bukkit.util.Vector vector) {
        double vx = vector.getX();
        double vz = vector.getZ();
        if (vx == 0 && vz == 0) {
            pitch = vector.getY() > 0 ? -90 : 90;
            return this;
        }
        yaw = (float) Math.toDegrees((Math.atan2(-vx, vz) + 2 * Math.PI) % (2 * Math.PI));
        pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }
}
