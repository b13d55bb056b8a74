/*
 * Wraps a PlayerToggleFlightEvent as an item event and adds whether the player is flying after the
 * toggle. The flag is given by the caller at construction and never changes. It is tagged for the
 * guard provider under the name IS_FLYING. As in the other item events, a static handler list is
 * shared by every instance of this class and returned by both handler methods.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.EventGuardField;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerToggleFlightEvent;

/**
 * An {@link AItemEvent} implementation that wraps a {@link org.bukkit.event.player.PlayerToggleFlightEvent}
 */
public class ItemToggleFlightEvent extends AItemEvent {


    // -------------------------------------------------- //
    //                      CONSTANTS                     //
    // -------------------------------------------------- //

    /**
     * Handler list of this ItemEvent
     */
    private static final HandlerList HANDLERS = new HandlerList();


    // -------------------------------------------------- //
    //                      FIELDS                        //
    // -------------------------------------------------- //

    /**
     * Whether the Player is flying after toggling
     */
    @EventGuardField(fieldName = "IS_FLYING")
    private final boolean isFlying;


    // -------------------------------------------------- //
    //                      CONSTRUCTORS                  //
    // -------------------------------------------------- //

    /**
     * Constructor
     */
    public ItemToggleFlightEvent(Set<FoundItemData> items, Player player, PlayerToggleFlightEvent bukkitEvent, boolean isFlying) {
        // The class literal is stored even when bukkitEvent is a subclass, so
        // getBukkitEventClass() always reports PlayerToggleFlightEvent here, while
        // getBukkitEvent().getClass() may be narrower.
        super(items, player, PlayerToggleFlightEvent.class, bukkitEvent);
        // The flag is taken from the caller rather than read from bukkitEvent, so it holds
        // whatever state the code that builds the event chose.
        this.isFlying = isFlying;
    }

    // -------------------------------------------------- //
    //                  HANDLERS                          //
    // -------------------------------------------------- //

    /**
     * Handler list of this ItemEvent
     */
    public static HandlerList getHandlerList() {
        // Bukkit finds this static method by reflection to register listeners, and it must return
        // the list that getHandlers() returns.
        return HANDLERS;
    }

    // -------------------------------------------------- //
    //                  GETTER & BOOLEAN                  //
    // -------------------------------------------------- //

    /**
     * Whether the Player is flying after the toggle
     */
    public boolean isFlying() {
        // Reads the value stored at construction, which can differ from the player's live flying
        // state.
        return isFlying;
    }

    /**
     * Final, so subclasses keep sharing this class's handler list.
     */
    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }
}
