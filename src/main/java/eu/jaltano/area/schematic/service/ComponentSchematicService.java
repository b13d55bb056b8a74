package eu.jaltano.area.schematic.service;

import eu.jaltano.area.Area;
import eu.jaltano.area.schematic.ComponentSchematic;
import eu.jaltano.area.schematic.mapper.ComponentSchematicMapper;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.Rotation;

import org.bukkit.Location;

/**
 * Service that handles component-level schematic operations: creating
 * components from schematic data, registering them with an area,
 * and converting components to schematic data.
 */
public class ComponentSchematicService {

    private static ComponentSchematicService INSTANCE;

    private ComponentSchematicService() {

    }

    public static ComponentSchematicService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentSchematicService();
        }
        return INSTANCE;
    }

    /**
     * Creates a component from schematic data, registers it in the database,
     * adds it to the area, and starts timed actions if needed.
     *
     * @param componentSchematic the schematic-based component data
     * @param area               the target area
     * @param playerLocation     the player's location (used for position mapping)
     * @return the created and registered component, or null when the mapper builds none (a music
     *         block without the song module)
     */
    public IComponent createComponent(ComponentSchematic componentSchematic,
            Area area,
            Location playerLocation) {
        // Position is mapped relative to playerLocation.
        IComponent component = ComponentSchematicMapper.map(
                componentSchematic, area, playerLocation);
        if (component == null) {
            return null;
        }
        // Order matters: persist first, then register with the area, then start scheduled actions
        // on the registered component.
        component.dbCreate();

        // addComponent registers the component with the area
        area.addComponent(component, false);

        // Only components that carry scheduled actions have them started, and the pending database
        // update is flushed right after.
        if (!component.getScheduledActions().isEmpty()) {
            component.updateActions();
            component.flushPendingScheduledActionDbUpdate();
        }
        return component;
    }

    /**
     * Converts an existing component to a {@link ComponentSchematic}
     * by extracting its configuration and computing a relative
     * position from {@code playerLocation}.
     *
     * @param component      the source component
     * @param playerLocation the location of the player opening the interface
     * @return a {@link ComponentSchematic} carrying the component's
     *         configuration
     */
    public ComponentSchematic toSchematic(IComponent component,
            Location playerLocation) {
        // Position is stored relative to playerLocation, so a later paste can place it relative to
        // another player location.
        return ComponentSchematicMapper.map(component, playerLocation);
    }

    /**
     * Creates the correct component type from a {@link ComponentSchematic}
     * placed
     * at {@code location} in {@code area}, applying {@code rotation}.
     *
     * @param schematic the schematic-based component data
     * @param area      the target area to place the component in
     * @param location  the world position for the component
     * @param rotation  the rotation to apply
     * @return the created component instance
     */
    public IComponent fromSchematic(ComponentSchematic schematic,
            Area area,
            Location location,
            Rotation rotation) {
        // Unlike createComponent, this only builds the instance; it is neither persisted nor added
        // to the area.
        return ComponentSchematicMapper.map(schematic, area, location, rotation);
    }

}
