package eu.jaltano.checkpoint;

/**
 * Whether a player goes back to a checkpoint when the player arrives in another world: the player
 * is teleported to the last checkpoint reached in that world.
 */
public enum GetBackToCheckpointOnChangeWorld {
    TRUE,
    FALSE;

    /**
     * Case-insensitive. A null name gives FALSE; an unknown name throws IllegalArgumentException.
     *
     * @param name the config value
     * @return the matching constant
     */
    public static GetBackToCheckpointOnChangeWorld fromString(String name) {
        // A missing config value leaves the feature off.
        if (name == null) {
            return FALSE;
        }
        // "true" and "True" both give TRUE; any other text throws.
        return valueOf(name.toUpperCase());
    }
}
