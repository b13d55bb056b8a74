package eu.jaltano.component.cubedistributor;

/**
 * Kind of cube a distributor dispenses. Stored by ordinal, so new kinds go at the end.
 */
public enum CubeType {
    /** A plain cube. */
    STANDARD("messages.cube_type_standard"),
    /** A cube that merges the lasers it receives. */
    CONCENTRATOR("messages.cube_type_concentrator"),
    /** A cube that emits a laser. */
    SENDER("messages.cube_type_sender");

    private final String messageCode;

    CubeType(String messageCode) {
        this.messageCode = messageCode;
    }

    /**
     * @return the translation key of the type's name
     */
    public String getMessageCode() {
        return messageCode;
    }

    /**
     * @param ordinal a stored ordinal
     * @return the matching type, or STANDARD for an unknown ordinal
     */
    public static CubeType fromOrdinal(int ordinal) {
        CubeType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : STANDARD;
    }
}
