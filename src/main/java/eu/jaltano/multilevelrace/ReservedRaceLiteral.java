package eu.jaltano.multilevelrace;

import java.util.Set;

/**
 * Helpers de validation du nom d'une course contre la liste des litteraux reserves.
 */
public final class ReservedRaceLiteral {

    /**
     * Set.of gives an immutable set; entries are lowercase because isReserved lowercases before
     * lookup.
     */
    public static final Set<String> RESERVED = Set.of(
            "create", "delete", "list", "edit", "addlevel",
            "generate", "continue", "start", "stop", "reset",
            "tp", "results", "confirm"
    );

    private ReservedRaceLiteral() {}

    /**
     * Case-insensitive, so "Delete" is reserved; a null candidate throws NullPointerException.
     */
    public static boolean isReserved(String candidate) {
        return RESERVED.contains(candidate.toLowerCase());
    }
}
