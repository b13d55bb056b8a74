package eu.jaltano.component.cubedistributor;

/**
 * All reasons a cube entity can be destroyed.
 */
public enum CubeDestroyReason {
    /**
     * Passed to CubeService.destroyCube. DISTRIBUTOR_DELETED is used when a distributor is
     * deleted.
     */
    REPLACED,
    AREA_RESET,
    AREA_UNLOAD,
    OUT_OF_AREA,
    LAVA,
    DISTRIBUTOR_DELETED,
    EMANCIPATION_GRID,
    COMMAND
}
