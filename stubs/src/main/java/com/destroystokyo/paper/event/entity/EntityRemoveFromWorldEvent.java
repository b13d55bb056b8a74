// Stand-in for the Paper API (com.destroystokyo.paper), which no registry here serves.
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * An entity leaves its world (removed, unloaded or dead).
 */
public class EntityRemoveFromWorldEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;

    public EntityRemoveFromWorldEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
