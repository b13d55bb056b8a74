package eu.jaltano.component.mirrorsupport;

/**
 * What the players of a run may do with the mirror of a mirror support. Stored by name in the
 * component's mode field.
 */
public enum MirrorSupportMode {

    /** Players may take the mirror out and put a mirror in. */
    FREE,
    /** The mirror stays as the editor left it. */
    BLOCKED;

    /**
     * Reads a stored mode. Rows of other component types store other text or nothing in the same
     * field, so anything that is not a mode name gives {@link #FREE}.
     *
     * @param name the stored name, maybe null or empty
     * @return the matching mode, or FREE
     */
    public static MirrorSupportMode from(String name) {
        // Called on the constant's name, so a null argument is a plain mismatch and never throws.
        // The match is case-sensitive.
        for (MirrorSupportMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return FREE;
    }

    /**
     * @return the mode that follows this one, back to the first after the last
     */
    public MirrorSupportMode next() {
        // With two modes FREE gives BLOCKED and BLOCKED gives FREE. A new constant joins the cycle
        // in declaration order.
        return values()[(ordinal() + 1) % values().length];
    }
}
