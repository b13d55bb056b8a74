package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

import java.util.List;

/**
 * Pre-condition error raised when the build has no exit teleporter configured for one or more
 * of its levels.
 */
public class MultiLevelRaceMissingExitTeleportersException extends AbstractLasersException {

    private final String buildName;
    private final List<String> missingLevels;

    /**
     * The message joins the missing levels with ", ", so an empty list gives an empty segment.
     */
    public MultiLevelRaceMissingExitTeleportersException(String buildName, List<String> missingLevels) {
        super(
            "race.continue.precondition.missing_exit_teleporters",
            buildName,
            String.join(", ", missingLevels)
        );
        this.buildName = buildName;
        // This is an unmodifiable copy, so changes the caller makes later to its list are not
        // seen; a null element throws.
        this.missingLevels = List.copyOf(missingLevels);
    }

    public String getBuildName() {
        return buildName;
    }

    public List<String> getMissingLevels() {
        return missingLevels;
    }
}
