package eu.jaltano.component.sync;

/**
 * Types of synchronization between two components
 */
public enum SyncType {
    /**
     * Each constant is one unit of synchronization; presets combine them.
     */
    ROTATION_HORIZONTAL,
    ROTATION_VERTICAL,
    MIRROR,
    SIZE
}
