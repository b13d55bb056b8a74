package fr.belbelia.commandlib.arguments;

/**
 * Kinds of failure that argument parsing can report.
 */
public enum ArgumentParseErrorType {
    ARGUMENT_PARSE_ERROR,
    NOT_ENOUGH_ARGUMENTS,
    TOO_MUCH_ARGUMENTS,
    SINGLETION_MULTIPLE_ASSIGNEMENT
}
