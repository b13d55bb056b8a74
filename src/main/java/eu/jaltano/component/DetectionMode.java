package eu.jaltano.component;

/**
 * What a detection component (or an area, for its victory) counts to decide whether it is
 * activated. Counting modes compare their count with a min..max range.
 */
public enum DetectionMode {
    /** Always activated (laser senders and solidifiers). */
    PERMANENTLY_ENABLED("messages.detection_mode_permanently_enabled", false, 1, false, true),
    /** Activated laser receivers of the area. */
    DETECTION_LASER_RECEIVERS("messages.detection_mode_laser_receivers", true, DetectionMode.MAX_COUNT, false, false),
    /** Redstone power on the component (laser senders and solidifiers). */
    DETECTION_REDSTONE("messages.detection_mode_redstone", false, 1, false, true),
    /** Active players in the area. */
    DETECTION_PLAYERS("messages.detection_mode_players", true, DetectionMode.MAX_COUNT, false, false),
    /** Activated redstone sensors of the area. */
    DETECTION_REDSTONE_SENSORS("messages.detection_mode_redstone_sensors", true, DetectionMode.MAX_COUNT, false, false),
    /** Opened locks of the area. */
    DETECTION_LOCKS("messages.detection_mode_locks", true, DetectionMode.MAX_COUNT, false, false),
    /** Pressed cube pressure plates of the area. */
    DETECTION_PRESSURE_PLATES("messages.detection_mode_pressure_plates", true, DetectionMode.MAX_COUNT, false, false),
    /** Seconds since the area was activated. */
    DETECTION_TIME_SINCE_ACTIVATION("messages.detection_mode_time_since_activation", true, DetectionMode.MAX_COUNT, false, false),
    /** Bonuses obtained this run by the active players. */
    DETECTION_BONUS("messages.detection_mode_bonus", true, DetectionMode.MAX_COUNT, false, false),
    /** Best bonus count of the server. */
    DETECTION_BONUS_SERVER("messages.detection_mode_bonus_server", true, DetectionMode.MAX_COUNT, false, false),
    /** Follows the state of one chosen activable component. */
    DETECTION_SPECIFIC_ACTIVABLE_COMPONENT("messages.detection_mode_specific_activable_component", false, 1, false, false),
    /** Area only: won by leaving through a victory area. */
    DETECTION_VICTORY_AREA("messages.detection_mode_victory_area", false, 1, true, false),
    /** Area only: never won. */
    NO_VICTORY("messages.detection_mode_no_victory", false, 1, true, false);

    /**
     * Largest min a counting mode accepts: the menus show it with two digits.
     */
    private static final int MAX_COUNT = 99;

    private final String messageCode;
    /**
     * True exactly for the counting modes, whose max is MAX_COUNT; false for the on/off ones,
     * whose max is 1.
     */
    private final boolean rangeModificationCompatible;
    private final int maxRangeValue;
    /**
     * No mode is both area-only and laser-sender-only. Only DETECTION_VICTORY_AREA and NO_VICTORY
     * are area-only.
     */
    private final boolean specificToAreas;
    /**
     * Only PERMANENTLY_ENABLED and DETECTION_REDSTONE are laser-sender-only.
     */
    private final boolean specificToLaserSender;

    /**
     * MAX_COUNT is named with its class because the constants come before its declaration. It is a
     * compile-time constant, so it is already 99 when they are built.
     */
    DetectionMode(String messageCode, boolean rangeModificationCompatible, int maxRangeValue, boolean specificToAreas, boolean specificToLaserSender) {
        this.messageCode = messageCode;
        this.rangeModificationCompatible = rangeModificationCompatible;
        this.maxRangeValue = maxRangeValue;
        this.specificToAreas = specificToAreas;
        this.specificToLaserSender = specificToLaserSender;
    }

    /**
     * @return the translation key of the mode's name
     */
    public String getMessageCode() {
        return messageCode;
    }

    /**
     * @return true if this mode counts something compared with a min..max range
     */
    public boolean isRangeModificationCompatible() {
        return rangeModificationCompatible;
    }

    /**
     * @return the largest value the range bounds may take in this mode (1 for on/off modes)
     */
    public int getMaxRangeValue() {
        return maxRangeValue;
    }

    /**
     * @return true if only an area's victory can use this mode
     */
    public boolean isSpecificToAreas() {
        return specificToAreas;
    }

    /**
     * @return true if only laser senders (and solidifiers) can use this mode
     */
    public boolean isSpecificToLaserSender() {
        return specificToLaserSender;
    }
}
