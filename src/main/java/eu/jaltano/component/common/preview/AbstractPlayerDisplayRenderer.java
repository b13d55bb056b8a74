package eu.jaltano.component.common.preview;

import eu.jaltano.common.dependency.protocollib.ProtocolLibEntityVisibility;
import eu.jaltano.common.dependency.protocollib.ProtocolLibIntegration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Base for a renderer composed of one or more {@link Display} entities that can be made visible to one player only
 * and persist until {@link #hide()} is called.
 */
public abstract class AbstractPlayerDisplayRenderer {

    /**
     * Registry of every renderer that currently tracks entities. Used by {@link #collectTrackedEntityUUIDs(World)}.
     */
    private static final Set<AbstractPlayerDisplayRenderer> LIVE_RENDERERS = ConcurrentHashMap.newKeySet();

    /**
     * Entities managed by this renderer, removed when {@link #hide()} is called.
     */
    private final List<Display> displayEntities = new ArrayList<>();

    /**
     * Returns the scoreboard tag added to every entity spawned by this renderer.
     *
     * @return scoreboard tag marking entities spawned by this renderer.
     */
    protected abstract String getScoreboardTag();

    /**
     * Registers a display entity so that it is removed when {@link #hide()} is called.
     * <p>
     * The entity is marked as non-persistent and tagged with {@link #getScoreboardTag()}.
     *
     * @param entity a display entity spawned by this renderer.
     */
    protected void trackEntity(Display entity) {
        // Non-persistent entities are not saved with their chunk, so previews do not come back
        // after an unload or restart. The tag marks them as belonging to this renderer.
        entity.setPersistent(false);
        entity.addScoreboardTag(getScoreboardTag());
        displayEntities.add(entity);
        // The renderer joins the shared registry on its first tracked entity. Later adds to the
        // set leave it unchanged.
        LIVE_RENDERERS.add(this);
    }

    /**
     * Applies the player-only visibility overlay to every display entity managed by this renderer.
     *
     * @param viewer player that is allowed to see the display entities.
     */
    protected void applyVisibilityRestrictions(Player viewer) {
        // Only entities tracked so far are covered, so this must run after every entity of the
        // preview has been tracked.
        ProtocolLibEntityVisibility visibility = ProtocolLibIntegration.getInstance().getEntityVisibility();
        for (Display entity : displayEntities) {
            visibility.showEntityOnlyTo(entity, viewer);
        }
    }

    /**
     * Removes all managed display entities from the world.
     */
    public void hide() {
        for (Display entity : displayEntities) {
            // Entities that are already gone are skipped here but still dropped by the clear
            // below.
            if (entity != null && entity.isValid()) {
                ProtocolLibIntegration.getInstance().getEntityVisibility().unregisterEntity(entity.getEntityId());
                entity.remove();
            }
        }
        displayEntities.clear();
        // Leaving the registry stops collectTrackedEntityUUIDs from reporting this renderer until
        // it tracks a new entity.
        LIVE_RENDERERS.remove(this);
    }

    /**
     * Returns the UUIDs of every still-valid display entity tracked by any live renderer within the given world.
     *
     * @param world world to search in.
     * @return the UUIDs of the tracked display entities in that world.
     */
    public static Collection<UUID> collectTrackedEntityUUIDs(World world) {
        List<UUID> uuids = new ArrayList<>();
        for (AbstractPlayerDisplayRenderer renderer : LIVE_RENDERERS) {
            for (Display entity : renderer.displayEntities) {
                // Entities that have been removed, or that belong to another world, are left out.
                if (entity != null && entity.isValid() && world.equals(entity.getWorld())) {
                    uuids.add(entity.getUniqueId());
                }
            }
        }
        return uuids;
    }

    /**
     * Spawns a text label with a semi-transparent background at the given location as a member of this renderer.
     *
     * @param location center location of the text display.
     * @param text text to display.
     * @param scale uniform scale of the label.
     */
    protected void spawnTextLabel(Location location, String text, float scale) {
        // The configurator runs before the entity is added to the world, so the label appears with
        // its final look.
        TextDisplay textDisplay = location.getWorld().spawn(location, TextDisplay.class, entity -> {
            entity.setText(text);
            // Full block and sky light keeps the label readable in the dark.
            entity.setBrightness(new Display.Brightness(15, 15));
            entity.setDefaultBackground(false);
            // An alpha of 160 out of 255 gives a black background about 63% opaque.
            entity.setBackgroundColor(Color.fromARGB(160, 0, 0, 0));
            entity.setBillboard(Display.Billboard.CENTER);
            // Both rotations are identity and there is no translation, so only the uniform scale
            // changes the label.
            entity.setTransformation(new Transformation(
                    new Vector3f(0f, 0f, 0f),
                    new AxisAngle4f(0f, 0f, 0f, 1f),
                    new Vector3f(scale, scale, scale),
                    new AxisAngle4f(0f, 0f, 0f, 1f)
            ));
        });
        trackEntity(textDisplay);
    }
}
