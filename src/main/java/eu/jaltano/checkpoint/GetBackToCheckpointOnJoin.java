package eu.jaltano.checkpoint;

/**
 * Whether a player goes back to a checkpoint when the player joins the server: the player is
 * teleported to the last checkpoint reached.
 */
public enum GetBackToCheckpointOnJoin {
    TRUE,
    FALSE;

    /**
     * Case-insensitive. A null name gives FALSE; an unknown name throws IllegalArgumentException.
     *
     * @param name the config value
     * @return the matching constant
     */
    public static GetBackToCheckpointOnJoin fromString(String name) {
        // A missing config value leaves the feature off.
        if (name == null) {
            return FALSE;
        }
        // Letter case is ignored; any other text throws.
        return valueOf(name.toUpperCase());
    }
}
