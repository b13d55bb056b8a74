/*
 * Lifecycle states of a build, including separate generation and continuation failures.
 */
package eu.jaltano.multilevelrace;

public enum BuildState {
    DRAFT,
    GENERATING,
    GENERATED,
    CONTINUING,
    COMPLETE,
    GENERATION_FAILED,
    CONTINUATION_FAILED
}
