/*
 * Holds one timed filter registration for a player: the filter, a tick interval, the item
 * technical names it covers and the pending Bukkit task. startScheduler schedules unregisterItems
 * after tickInterval ticks and replaces any pending task. When the task fires, the handler
 * unregisters this registration for the names still held. cancelScheduler removes names and stops
 * the task only when none remain. Equality rests on a random id, so two registrations with the
 * same contents are distinct.
 */
package fr.belbelia.itemlib.item.event.transformer.handler;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class ItemEventFilterData<T extends AItemEvent> {
    private UUID id;
    private ItemEventTransformerHandler handler;
    private ItemEventFilter<T> filter;
    private UUID playerUUID;
    private int tickInterval;
    private Set<String> itemsTechnicalNames;
    private BukkitTask bukkitTask;

    ItemEventFilterData(ItemEventTransformerHandler handler, UUID playerUUID, ItemEventFilter<T> filter, int tickInterval) {
        // The random id is the only field used by equals and hashCode.
        this.id = UUID.randomUUID();
        this.handler = handler;
        this.playerUUID = playerUUID;
        this.filter = filter;
        this.tickInterval = tickInterval;
    }

    public void startScheduler(Set<String> itemsTechnicalNames) {
        if(bukkitTask != null) {
            bukkitTask.cancel();
        }
        // The caller's set is kept by reference, so the removals in cancelScheduler also change
        // that set.
        this.itemsTechnicalNames = itemsTechnicalNames;
        // Runs once on the main thread after tickInterval ticks; for example, 20 ticks is one
        // second at the normal 20 ticks per second.
        this.bukkitTask = Bukkit.getScheduler().runTaskLater(this.handler.getPlugin(), this::unregisterItems, tickInterval);
    }

    public void cancelScheduler(Set<String> itemsTechnicalNames) {
        // Nothing is done when no task is pending, so the set is not touched after the task is
        // cleared.
        if(bukkitTask == null) return;
        this.itemsTechnicalNames.removeAll(itemsTechnicalNames);
        // The pending task is only cancelled, and its reference cleared, once no item remains.
        if(this.itemsTechnicalNames.isEmpty()) {
            this.bukkitTask.cancel();
            this.bukkitTask = null;
        }
    }

    public void cancelScheduler(String itemTechnicalName) {
        if(bukkitTask == null) return;
        // Same rule as the set variant: the task survives until the last name is removed.
        itemsTechnicalNames.remove(itemTechnicalName);
        if(itemsTechnicalNames.isEmpty()) {
            this.bukkitTask.cancel();
            this.bukkitTask = null;
        }
    }

    private void unregisterItems() {
        // Passing this lets the handler remove exactly this registration among the player's
        // filters.
        handler.unregisterFilter(playerUUID, itemsTechnicalNames, this);
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public ItemEventFilter<T> getFilter() {
        return filter;
    }

    public int getTickInterval() {
        return tickInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemEventFilterData<?> that = (ItemEventFilterData<?>) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
