/*
 * Group states: waiting to start, running, finished.
 */
package eu.jaltano.multilevelrace;

public enum RunGroupStatus {
    PENDING_START,
    RUNNING,
    FINISHED
}
