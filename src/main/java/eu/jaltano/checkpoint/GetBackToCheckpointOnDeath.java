package eu.jaltano.checkpoint;

/**
 * Whether a player goes back to a checkpoint when the player dies: the respawn location becomes
 * the last checkpoint the player reached in that world.
 */
public enum GetBackToCheckpointOnDeath {
    TRUE,
    FALSE;

    /**
     * Case-insensitive. A null name gives FALSE; an unknown name throws IllegalArgumentException.
     *
     * @param name the config value
     * @return the matching constant
     */
    public static GetBackToCheckpointOnDeath fromString(String name) {
        // A missing config value leaves the feature off.
        if (name == null) {
            return FALSE;
        }
        // Letter case is ignored; any other text throws.
        return valueOf(name.toUpperCase());
    }
}
