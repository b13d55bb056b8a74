package eu.jaltano.component;

import org.bukkit.util.Vector;

/**
 * Classe représentant un vecteur de longueur 0.5
 */
public class Direction extends Vector implements Cloneable {

    /**
     * Écart angulaire maximal (5 degrés, en radians) pour considérer deux directions comme identiques.
     */
    public static final double DIRECTION_CHANGE_THRESHOLD = Math.toRadians(5);
    /**
     * This is precomputed so the comparisons need no acos: an angle within 5 degrees means a
     * cosine of at least about 0.9962.
     */
    private static final double COS_DIRECTION_CHANGE_THRESHOLD = Math.cos(DIRECTION_CHANGE_THRESHOLD);

    /**
     * Vérifie si deux Directions sont des vecteurs pratiquement dans la même direction
     *
     * @param other Direction
     * @return true s'il y a moins de 5 degrés d'écart entre les deux directions,
     * false sinon
     */
    public boolean isApproximatelySameDirection(Direction other) {
        final double cosAngle = computeCosAngle(other);
        // A NaN from a zero-length vector is never treated as the same direction.
        return !Double.isNaN(cosAngle) && cosAngle >= COS_DIRECTION_CHANGE_THRESHOLD;
    }

    /**
     * Vérifie si deux Directions sont des vecteurs pratiquement dans la même direction
     * (ou pratiquement opposés)
     *
     * @param other Direction
     * @return true s'il y a moins de 5 degrés d'écart entre les deux directions,
     * ou si elles sont pratiquement opposées
     * false sinon
     */
    public boolean isApproximatelySameOrOppositeDirection(Direction other) {
        final double cosAngle = computeCosAngle(other);
        // The absolute value also accepts angles within 5 degrees of 180.
        return !Double.isNaN(cosAngle) && Math.abs(cosAngle) >= COS_DIRECTION_CHANGE_THRESHOLD;
    }

    /**
     * Calcule le cosinus de l'angle entre deux Directions
     * @param other Direction
     * @return cosinus de l'angle entre deux Directions, ou NaN si l'une des deux directions est nulle
     */
    private double computeCosAngle(Direction other) {
        final double len1Sq = this.lengthSquared();
        final double len2Sq = other.lengthSquared();
        // 1e-18 on the squared length corresponds to a length of 1e-9.
        if (len1Sq < 1e-18 || len2Sq < 1e-18) {
            return Double.NaN;
        }
        final double dot = this.dot(other);
        // The square root of the product equals the product of the lengths, with only one sqrt.
        final double normProduct = Math.sqrt(len1Sq * len2Sq);
        return dot / normProduct;
    }

    /**
     * Crée un nouveau vecteur unitaire à partir des coordonnées sphériques données, et multiplie sa longueur par 0.5
     *
     * @param radialYaw   Coordonnée radiale
     * @param radialPitch Coordonnée polaire
     */
    public Direction(double radialYaw, double radialPitch) {
        // radialPitch is measured from the z axis and radialYaw in the x-y plane. For example, a
        // pitch of 0 gives (0, 0, 1), stored as (0, 0, 0.5).
        super(Math.sin(radialPitch) * Math.cos(radialYaw),
                Math.sin(radialPitch) * Math.sin(radialYaw),
                Math.cos(radialPitch));
        normalize();
        multiply(0.5);
    }

    /**
     * Crée un nouveau vecteur unitaire à partir des coordonnées cartésiennes données, et multiplie sa longueur par 0.5
     *
     * @param x Coordonnée x
     * @param y Coordonnée y
     * @param z Coordonnée z
     */
    public Direction(double x, double y, double z) {
        super(x, y, z);
        // normalize divides by the length, so a zero input gives NaN components.
        normalize();
        multiply(0.5);
    }

    /**
     * Crée un nouveau vecteur unitaire identique au vecteur donné, et de longueur remise à 0.5
     *
     * @param v Vector
     */
    public Direction(Vector v) {
        super(v.getX(), v.getY(), v.getZ());
        normalize();
        multiply(0.5);
    }

    /**
     * Vérifie si le vecteur donné vient dans l'angle d'entrée accepté par cette Direction,
     * c'est-à-dire si l'angle entre l'opposé de cette Direction et le vecteur donné
     * est inférieur à maxRadialAngle (ou indéfini).
     *
     * @param inputAngle     vecteur d'entrée à tester
     * @param maxRadialAngle angle radial maximal accepté
     * @return true si l'angle d'entrée est accepté, false sinon
     */
    public boolean isAcceptedInputAngleFor(Vector inputAngle, double maxRadialAngle) {
        // The reverse of this direction is compared, because an incoming laser travels against it.
        // The angle is in radians, and it is NaN when either vector has zero length.
        final float angle = this.clone().multiply(-1).angle(inputAngle);
        // An undefined angle is accepted, not rejected.
        return Float.isNaN(angle) || angle < maxRadialAngle;

    }

    @Override
    public Direction clone() {
        // Object.clone keeps the runtime class, so the cast always succeeds.
        final Object o =  super.clone();
        return (Direction) o;
    }
}
