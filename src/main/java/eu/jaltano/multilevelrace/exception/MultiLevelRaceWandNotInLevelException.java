/*
 * Exception for wand use outside the build's levels; only the build name goes into the message,
 * while the undefined level names are kept for callers to read.
 */
package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

import java.util.List;

/**
 * Wand used outside of the build's levels.
 */
public class MultiLevelRaceWandNotInLevelException extends AbstractLasersException {

    private final String buildName;
    private final List<String> undefinedLevelNames;

    public MultiLevelRaceWandNotInLevelException(String buildName, List<String> undefinedLevelNames) {
        super("race.wand.error.not_in_level", buildName);
        this.buildName = buildName;
        // List.copyOf gives an unmodifiable copy and rejects a null list or null names.
        this.undefinedLevelNames = List.copyOf(undefinedLevelNames);
    }

    public String getBuildName() {
        return buildName;
    }

    public List<String> getUndefinedLevelNames() {
        return undefinedLevelNames;
    }
}
