/*
 * How a race ended: naturally or by cancellation.
 */
package eu.jaltano.multilevelrace;

public enum FinishKind {
    NATURAL,
    CANCELLED
}
