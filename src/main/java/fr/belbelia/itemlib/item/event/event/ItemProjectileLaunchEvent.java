/*
 * Bukkit event wrapping a ProjectileLaunchEvent with the player and the found item data, keeping
 * its own static HandlerList as each Bukkit event class must.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.ProjectileLaunchEvent;

public class ItemProjectileLaunchEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final ProjectileLaunchEvent projectileLaunchEvent;

    public ItemProjectileLaunchEvent(Set<FoundItemData> items, Player player, ProjectileLaunchEvent projectileLaunchEvent) {
        // The event class is the runtime type of the passed event, and the player is supplied
        // separately by the caller.
        super(items, player, projectileLaunchEvent.getClass(), projectileLaunchEvent);
        this.projectileLaunchEvent = projectileLaunchEvent;
    }

    public ProjectileLaunchEvent getProjectileLaunchEvent() {
        return projectileLaunchEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
