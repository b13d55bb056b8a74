/*
 * Wraps a PlayerToggleSprintEvent as an item event and adds whether the player sprints after the
 * toggle. That flag is set once from the constructor argument. It is tagged for the guard provider
 * under the name IS_SPRINTING. A static handler list, shared by all instances of this class, is
 * what both handler methods return, keeping its listeners apart from other item events.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.EventGuardField;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerToggleSprintEvent;

/**
 * An {@link AItemEvent} implementation that wraps a {@link org.bukkit.event.player.PlayerToggleSprintEvent}
 */
public class ItemToggleSprintEvent extends AItemEvent {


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
     * Whether the Player is sprinting after toggling
     */
    @EventGuardField(fieldName = "IS_SPRINTING")
    private final boolean isSprinting;


    // -------------------------------------------------- //
    //                      CONSTRUCTORS                  //
    // -------------------------------------------------- //

    /**
     * Constructor
     */
    public ItemToggleSprintEvent(Set<FoundItemData> items, Player player, PlayerToggleSprintEvent bukkitEvent, boolean isSprinting) {
        // The literal PlayerToggleSprintEvent.class is kept as the event class, whatever subclass
        // bukkitEvent may be.
        super(items, player, PlayerToggleSprintEvent.class, bukkitEvent);
        // Set from the argument rather than from bukkitEvent, so the two can disagree if the
        // creator passes a different value.
        this.isSprinting = isSprinting;
    }

    // -------------------------------------------------- //
    //                  HANDLERS                          //
    // -------------------------------------------------- //

    /**
     * Handler list of this ItemEvent
     */
    public static HandlerList getHandlerList() {
        // Bukkit calls this static method reflectively during listener registration, and it has to
        // match getHandlers().
        return HANDLERS;
    }

    // -------------------------------------------------- //
    //                  GETTER & BOOLEAN                  //
    // -------------------------------------------------- //

    /**
     * Whether the Player is sprinting after the toggle
     */
    public boolean isSprinting() {
        // Gives the value captured at construction.
        return isSprinting;
    }

    /**
     * Final, so all subclasses report this one list.
     */
    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }
}
