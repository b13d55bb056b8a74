/*
 * Run states: running, finished or cancelled.
 */
package eu.jaltano.multilevelrace;

public enum RunStatus {
    RUNNING,
    FINISHED,
    CANCELLED
}
