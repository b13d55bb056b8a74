package fr.belbelia.itemlib.item.event.event.parent;

import fr.belbelia.itemlib.item.data.FoundItemData;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * This abstract is the base class for all events related
 * to the Item event system
 */
public abstract class AItemEvent extends Event implements Cancellable {


    // -------------------------------------------------- //
    //                      FIELDS                        //
    // -------------------------------------------------- //

    /**
     * All the ItemData relative to this event
     */
    protected final Set<FoundItemData> items;

    /**
     * The player that triggered this event
     */
    protected final Player player;

    /**
     * The Bukkit event that generated this ItemEvent
     */
    protected final Event bukkitEvent;

    /**
     * The Class of the Bukkit event that generated this ItemEvent
     * <h3>Note: </h3>
     * If this ItemEvent was generated via an Event of the same Class,
     * it returns {@link Event#getClass()}.<br>
     * But if this ItemEvent was triggered by a synthetic event,
     * it returns another Class such as {@link org.bukkit.event.block.BlockEvent}
     */
    protected final Class<? extends Event> bukkitEventClass;

    /**
     * Whether this ItemEvent has been cancelled
     */
    protected boolean cancelled;


    // -------------------------------------------------- //
    //                      CONSTRUCTORS                  //
    // -------------------------------------------------- //

    /**
     * Constructor
     */
    public AItemEvent(Set<FoundItemData> items, Player player, Class<? extends Event> bukkitEventClass, Event bukkitEvent) {
        // The set is stored as given, not copied, so later changes by the caller show through
        // getItems().
        this.items = items;
        this.player = player;
        this.bukkitEvent = bukkitEvent;
        this.bukkitEventClass = bukkitEventClass;
        // Every ItemEvent starts uncancelled. This flag is independent of the wrapped Bukkit
        // event's own cancelled state.
        this.cancelled = false;
    }

    // -------------------------------------------------- //
    //                 GETTERS & SETTERS                  //
    // -------------------------------------------------- //

    /**
     * Get all the ItemData relative to this event
     */
    public Set<FoundItemData> getItems() {
        // Returns the stored set itself, so callers can change it.
        return items;
    }

    /**
     * Get the player that triggered this event
     */
    public Player getPlayer() {
        return player;
    }

    public Event getBukkitEvent() {
        // This may be a different type from getBukkitEventClass(), because subclasses pass the two
        // separately.
        return bukkitEvent;
    }

    public Class<? extends Event> getBukkitEventClass() {
        return bukkitEventClass;
    }

    /**
     * Whether this ItemEvent has been cancelled
     */
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Only this ItemEvent's flag changes. Use setBukkitEventCancelled to affect the wrapped
        // Bukkit event.
        this.cancelled = cancelled;
    }

    /**
     * Mark this ItemEvent's {@link #bukkitEvent} as cancelled if it implements {@link Cancellable}
     * @param cancelled Whether the bukkit event should be cancelled
     */
    public void setBukkitEventCancelled(boolean cancelled) {
        // If the wrapped event is not Cancellable, the call silently does nothing.
        if(bukkitEvent instanceof Cancellable)
            ((Cancellable) bukkitEvent).setCancelled(cancelled);
    }

}
