/*
 * Kinds of cleanup: delete, reset or edit.
 */
package eu.jaltano.multilevelrace;

public enum CleanupKind {
    DELETE,
    RESET,
    EDIT
}
