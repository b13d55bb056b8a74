package eu.jaltano.component.gravitationalsphere;

/**
 * Modes of operation for the Gravitational Sphere.
 */
public enum GravitationalSphereMode {
    
    /** The attraction. */
    ATTRACTION("messages.attraction_mode"),
    
    /** The repulsion. */
    REPULSION("messages.repulsion_mode");
    
    /** The message code per mode. */
    private final String messageCode;
    
    /**
     * Instantiates a new gravitational sphere mode.
     *
     * @param messageCode the message code
     */
    private GravitationalSphereMode(String messageCode) {
        // The code is a message key, not display text; it is resolved elsewhere.
        this.messageCode = messageCode;
    }

    /**
     * Gets the message code.
     *
     * @return the messageCode
     */
    public String getMessageCode() {
        return messageCode;
    }

    /**
     * Gets the next mode.
     *
     * @return the next mode
     */
    public GravitationalSphereMode next() {
        // Cycles in declaration order and wraps round, so REPULSION goes back to ATTRACTION;
        // reordering the constants changes the cycle.
        int enumSize = GravitationalSphereMode.values().length;
        int currentEnumId = ordinal();
        // With two modes, ordinal 1 gives (1 + 1) % 2 = 0.
        int nextEnum = (currentEnumId + 1) % enumSize;
        return GravitationalSphereMode.values()[nextEnum];
    }
}
