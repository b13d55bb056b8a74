package eu.jaltano.component.portal;

/**
 * The two portal types a player can place.
 * <ul>
 *   <li>{@link #PRIMARY} — left-click fired.</li>
 *   <li>{@link #SECONDARY} — right-click fired.</li>
 * </ul>
 */
public enum PortalType {

    PRIMARY,
    SECONDARY;

    /**
     * @return the other portal type.
     */
    public PortalType opposite() {
        // Only two constants exist, so calling this twice gives back the original type.
        return this == PRIMARY ? SECONDARY : PRIMARY;
    }
}
