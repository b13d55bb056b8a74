package eu.jaltano.component;

import eu.jaltano.common.items.ComponentType;

import java.util.Arrays;

import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;

/**
 * Enumération qui représente les faces d'un composant et leur rotation par défaut
 */
public enum ComponentFace {

    /**
     * UP and SOUTH share the same zero base rotation. getDefaultRotation tells them apart for some
     * component types.
     */
    UP(BlockFace.UP, new Rotation(0, 0), new Vector(0, 1, 0)),
    DOWN(BlockFace.DOWN, new Rotation(Math.toRadians(90), 0), new Vector(0, -1, 0)),
    SOUTH(BlockFace.SOUTH, new Rotation(0, 0), new Vector(0, 0, 1)),
    NORTH(BlockFace.NORTH, new Rotation(0, Math.toRadians(180)), new Vector(0, 0, -1)),
    EAST(BlockFace.EAST, new Rotation(0, Math.toRadians(-90)), new Vector(1, 0, 0)),
    WEST(BlockFace.WEST, new Rotation(0, Math.toRadians(90)), new Vector(-1, 0, 0));

    private final BlockFace blockFace;
    private final Rotation rotation;
    private final Vector vector;

    ComponentFace(BlockFace blockFace, Rotation rotation, Vector vector) {
        this.blockFace = blockFace;
        this.rotation = rotation;
        // normalize() changes the vector in place. These vectors are already unit length, so it
        // leaves them unchanged.
        this.vector = vector.normalize();
    }

    /**
     * Retourne la ComponentFace correspondant à la BlockFace
     *
     * @param blockFace la BlockFace à correspondre
     * @return la ComponentFace correspondant, ou null
     */
    public static ComponentFace from(BlockFace blockFace) {
        // This is a linear scan over six values. It returns null for faces outside the six, such
        // as NORTH_EAST or SELF.
        return Arrays.stream(values())
                .filter(blockFace1 -> blockFace1.blockFace == blockFace)
                .findFirst()
                .orElse(null);
    }

    public Rotation getRotation() {
        return rotation;
    }

    public Vector getVector() {
        // A clone is returned because Vector is mutable and the enum constant is shared.
        return vector.clone();
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }

    /**
     * Retourne la rotation par défaut selon le type de composant et cette face
     *
     * @param type type de composant
     * @return la rotation par défaut
     */
    public Rotation getDefaultRotation(ComponentType type) {
        return switch (type) {
            // For these types, a face other than UP gets a face-specific rotation: 180 degrees on
            // the first axis for DOWN, and 90 for the side faces.
            case FILTERING_SPHERE, REFLECTING_SPHERE, MIRROR_SUPPORT, PRISM, CALL_BUTTON  -> switch (this) {
                case UP -> rotation;
                case DOWN -> new Rotation(Math.toRadians(180), 0);
                case SOUTH -> new Rotation(Math.toRadians(90), 0);
                case NORTH -> new Rotation(Math.toRadians(90), Math.toRadians(180));
                case EAST -> new Rotation(Math.toRadians(90), Math.toRadians(-90));
                case WEST -> new Rotation(Math.toRadians(90), Math.toRadians(90));
            };
            // Every other type uses the face's base rotation.
            default -> rotation;
        };
    }
}
