package eu.jaltano.component.event;

import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IMaterialComponent;
import eu.jaltano.permission.event.ABeforeActionPermissionEvent;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * This event is triggered when a player tries to change the material
 * of a modifiable material component.
 */
public class PlayerTryToChangeMaterialEvent extends ABeforeActionPermissionEvent implements IPlayerEvent, IComponentLEEvent {

    /**
     * Shared by every instance; Bukkit reads it through the static getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * Get the list of listeners for this event type.
     *
     * @return The list of listeners.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * The player.
     */
    private final Player player;

    /**
     * The modifiable material component.
     */
    private final IMaterialComponent component;

    /**
     * The new material.
     */
    private final Material newMaterial;

    /**
     * Constructor.
     *
     * @param player The player.
     * @param component The modifiable material component.
     * @param newMaterial The new material.
     */
    public PlayerTryToChangeMaterialEvent(Player player, IMaterialComponent component, Material newMaterial) {
        // Fired before the material changes, so listeners can refuse it through the permission
        // event base.
        this.player = player;
        this.component = component;
        this.newMaterial = newMaterial;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    /**
     * Same object as getComponent, typed as a material component for listeners that need to change
     * the material.
     */
    public IMaterialComponent getMaterialComponent() {
        return component;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    public Material getNewMaterial() {
        return newMaterial;
    }
}
