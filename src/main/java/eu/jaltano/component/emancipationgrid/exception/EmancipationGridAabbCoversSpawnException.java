/*
 * Reports that an Emancipation Grid's bounding box would cover the area spawn, with one factory
 * for each situation: placing the grid, moving the spawn, or toggling an option. The private
 * constructor makes callers use these factories, and each factory picks its own message key.
 */
package eu.jaltano.component.emancipationgrid.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class EmancipationGridAabbCoversSpawnException extends AbstractLasersException {

    private EmancipationGridAabbCoversSpawnException(String code, Object... params) {
        super(code, params);
    }

    public static EmancipationGridAabbCoversSpawnException onPlace() {
        return new EmancipationGridAabbCoversSpawnException(
            "errors.emancipation_grid_aabb_covers_spawn_on_place");
    }

    public static EmancipationGridAabbCoversSpawnException onMoveSpawn() {
        return new EmancipationGridAabbCoversSpawnException(
            "errors.emancipation_grid_aabb_covers_spawn_on_move_spawn");
    }

    /**
     * The option name is passed on as a message parameter; the other two factories pass none.
     */
    public static EmancipationGridAabbCoversSpawnException onToggle(String optionName) {
        return new EmancipationGridAabbCoversSpawnException(
            "errors.emancipation_grid_aabb_covers_spawn_on_toggle", optionName);
    }
}
