// Stand-in Paper server: block data, a block type with its named states, shaped per type as the API's sub-interfaces.
package standin.server;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Light;
import org.bukkit.block.data.type.Piston;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.block.data.type.Stairs;

/**
 * A block type and its states, named as in the game ("facing", "half", "level"...). {@link #of(Material)} gives the
 * kind the type has on the host, so that {@code instanceof Directional} and the like hold where they should: doors,
 * stairs, pistons, redstone wire, light, water and lava, and the directional blocks (buttons, chests, observers...).
 * Two block data are equal when type and states are.
 */
public class StandInBlockData implements BlockData {

    private static final Set<BlockFace> HORIZONTAL = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH,
            BlockFace.WEST);

    private final Material material;
    /** The states by name, in name order as the game writes them. */
    protected final TreeMap<String, String> states = new TreeMap<>();

    /**
     * @param material the block type
     * @param defaults the states it has, with their default values
     */
    protected StandInBlockData(Material material, Map<String, String> defaults) {
        this.material = material;
        this.states.putAll(defaults);
    }

    /**
     * @return new block data of the type, in its default states
     * @throws IllegalArgumentException if the type is not a block
     */
    public static StandInBlockData of(Material material) {
        if (!material.isBlock()) {
            throw new IllegalArgumentException(material + " is not a block");
        }
        String name = material.name();
        if (name.endsWith("_DOOR")) {
            return new DoorData(material);
        }
        if (name.endsWith("_STAIRS")) {
            return new StairsData(material);
        }
        if (name.equals("PISTON") || name.equals("STICKY_PISTON")) {
            return new PistonData(material);
        }
        if (name.equals("REDSTONE_WIRE")) {
            return new RedstoneWireData(material);
        }
        if (name.equals("LIGHT")) {
            return new LightData(material);
        }
        if (name.equals("WATER") || name.equals("LAVA")) {
            return new LevelledData(material, Map.of("level", "0"));
        }
        if (name.endsWith("_BUTTON")) {
            return new DirectionalData(material, Map.of("face", "wall", "facing", "north", "powered", "false"));
        }
        // Ender chests match here too, so they get a type state, which the server does not give
        // them.
        if (name.endsWith("CHEST")) {
            return new DirectionalData(material, Map.of("facing", "north", "type", "single", "waterlogged", "false"));
        }
        // Only facing is kept for these, so parse rejects their other states, such as a lever's
        // face or a furnace's lit. The server accepts those.
        if (name.equals("OBSERVER") || name.equals("DISPENSER") || name.equals("DROPPER") || name.endsWith("FURNACE")
                || name.endsWith("_GLAZED_TERRACOTTA") || name.equals("LEVER") || name.equals("REPEATER")
                || name.equals("COMPARATOR") || name.equals("LADDER") || name.endsWith("_WALL_TORCH")) {
            return new DirectionalData(material, Map.of("facing", "north"));
        }
        // Any other block has no states here, so getAsString lists none and parse rejects any. On
        // the server, slabs, fences and the like have theirs.
        return new StandInBlockData(material, Map.of());
    }

    /**
     * Reads a block data string: {@code [minecraft:]type[state=value,...]}.
     *
     * @throws IllegalArgumentException if the type is unknown or a state is not one the type has
     */
    public static StandInBlockData parse(String data) {
        String text = data.trim();
        int bracket = text.indexOf('[');
        String type = bracket < 0 ? text : text.substring(0, bracket);
        Material material = Material.matchMaterial(type);
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("Could not parse data: " + data);
        }
        StandInBlockData parsed = of(material);
        if (bracket >= 0) {
            if (!text.endsWith("]")) {
                throw new IllegalArgumentException("Could not parse data: " + data);
            }
            String inside = text.substring(bracket + 1, text.length() - 1).trim();
            for (String pair : inside.isEmpty() ? new String[0] : inside.split(",")) {
                String[] parts = pair.split("=", 2);
                String key = parts[0].trim().toLowerCase(Locale.ROOT);
                if (parts.length != 2 || !parsed.states.containsKey(key)) {
                    throw new IllegalArgumentException("Could not parse data: " + data);
                }
                // The value is stored without a check. The server rejects a value the state cannot
                // take, such as facing=up on stairs.
                parsed.states.put(key, parts[1].trim().toLowerCase(Locale.ROOT));
            }
        }
        return parsed;
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        StringBuilder text = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
        if (!states.isEmpty()) {
            text.append('[');
            states.forEach((key, value) -> text.append(key).append('=').append(value).append(','));
            text.setCharAt(text.length() - 1, ']');
        }
        return text.toString();
    }

    /**
     * @return the value of a state, as the game writes it
     */
    String state(String name) {
        return states.get(name);
    }

    @Override
    public StandInBlockData clone() {
        StandInBlockData copy = of(material);
        copy.states.clear();
        copy.states.putAll(states);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlockData other && material == other.material && states.equals(other.states);
    }

    @Override
    public int hashCode() {
        return material.hashCode() * 31 + states.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    /**
     * @return the face a state names
     */
    protected BlockFace face(String name) {
        return BlockFace.valueOf(states.get(name).toUpperCase(Locale.ROOT));
    }

    /**
     * Sets a state that names a face.
     *
     * @throws IllegalArgumentException if the face is not one of the allowed
     */
    protected void setFace(String name, BlockFace face, Set<BlockFace> allowed) {
        if (!allowed.contains(face)) {
            throw new IllegalArgumentException("Invalid face " + face + ", must be one of " + allowed);
        }
        states.put(name, face.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Sets a state that holds a number.
     *
     * @throws IllegalArgumentException if the value is outside min to max
     */
    protected void setInt(String name, int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max + ", not " + value);
        }
        states.put(name, Integer.toString(value));
    }

    /**
     * A block facing one way.
     */
    static class DirectionalData extends StandInBlockData implements Directional {

        DirectionalData(Material material, Map<String, String> defaults) {
            super(material, defaults);
        }

        @Override
        public BlockFace getFacing() {
            return face("facing");
        }

        @Override
        public void setFacing(BlockFace facing) {
            setFace("facing", facing, getFaces());
        }

        /**
         * @return the six faces for pistons, observers, dispensers and droppers, else the four horizontal ones
         */
        @Override
        public Set<BlockFace> getFaces() {
            String name = getMaterial().name();
            boolean allSix = name.endsWith("PISTON") || name.equals("OBSERVER") || name.equals("DISPENSER")
                    || name.equals("DROPPER");
            return allSix ? EnumSet.allOf(BlockFace.class) : EnumSet.copyOf(HORIZONTAL);
        }
    }

    /**
     * A door: facing, half (lower or upper), hinge, open and powered.
     */
    static final class DoorData extends DirectionalData implements Door {

        DoorData(Material material) {
            super(material, Map.of("facing", "north", "half", "lower", "hinge", "left", "open", "false",
                    "powered", "false"));
        }

        @Override
        public void setHalf(Half half) {
            states.put("half", half == Half.TOP ? "upper" : "lower");
        }

        @Override
        public Half getHalf() {
            return "upper".equals(states.get("half")) ? Half.TOP : Half.BOTTOM;
        }

        @Override
        public void setOpen(boolean open) {
            states.put("open", Boolean.toString(open));
        }

        @Override
        public void setHinge(Hinge hinge) {
            states.put("hinge", hinge.name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Stairs: facing, half (bottom or top), shape.
     */
    static final class StairsData extends DirectionalData implements Stairs {

        StairsData(Material material) {
            super(material, Map.of("facing", "north", "half", "bottom", "shape", "straight", "waterlogged",
                    "false"));
        }

        @Override
        public void setHalf(Half half) {
            states.put("half", half.name().toLowerCase(Locale.ROOT));
        }

        @Override
        public Half getHalf() {
            return Half.valueOf(states.get("half").toUpperCase(Locale.ROOT));
        }

        @Override
        public Shape getShape() {
            return Shape.valueOf(states.get("shape").toUpperCase(Locale.ROOT));
        }
    }

    /**
     * A piston: facing any of the six ways, extended or not.
     */
    static final class PistonData extends DirectionalData implements Piston {

        PistonData(Material material) {
            super(material, Map.of("facing", "north", "extended", "false"));
        }

        @Override
        public boolean isExtended() {
            return Boolean.parseBoolean(states.get("extended"));
        }
    }

    /**
     * A block with a level: water and lava (0 for a source).
     */
    static class LevelledData extends StandInBlockData implements Levelled {

        LevelledData(Material material, Map<String, String> defaults) {
            super(material, defaults);
        }

        @Override
        public void setLevel(int level) {
            setInt("level", level, 0, getMaximumLevel());
        }

        @Override
        public int getMaximumLevel() {
            return 15;
        }

        @Override
        public int getLevel() {
            return Integer.parseInt(states.get("level"));
        }
    }

    /**
     * The light block, level 0 to 15 (15 by default).
     */
    static final class LightData extends LevelledData implements Light {

        LightData(Material material) {
            super(material, Map.of("level", "15", "waterlogged", "false"));
        }
    }

    /**
     * Redstone wire: a power of 0 to 15 and its connections.
     */
    static final class RedstoneWireData extends StandInBlockData implements RedstoneWire, AnaloguePowerable {

        RedstoneWireData(Material material) {
            super(material, Map.of("power", "0", "north", "none", "east", "none", "south", "none", "west", "none"));
        }

        @Override
        public int getPower() {
            return Integer.parseInt(states.get("power"));
        }

        @Override
        public void setPower(int power) {
            setInt("power", power, 0, 15);
        }
    }
}
