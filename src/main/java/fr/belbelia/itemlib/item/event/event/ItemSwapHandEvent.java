/*
 * Wraps a PlayerSwapHandItemsEvent as an item event, carrying the found items, the player and the
 * original Bukkit event, so that item listeners can react to a hand swap. Listeners for this type
 * are kept in this class's own static handler list, apart from every other item event.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * An {@link AItemEvent} implementation that wraps a {@link org.bukkit.event.player.PlayerSwapHandItemsEvent}
 */
public class ItemSwapHandEvent extends AItemEvent {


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
     * The event that generated this ItemEvent
     */
    protected final PlayerSwapHandItemsEvent playerSwapHandItemsEvent;


    // -------------------------------------------------- //
    //                      CONSTRUCTORS                  //
    // -------------------------------------------------- //

    /**
     * Constructor
     */
    public ItemSwapHandEvent(Set<FoundItemData> items, Player player, PlayerSwapHandItemsEvent playerSwapHandItemsEvent) {
        // The runtime class of the wrapped event is recorded here, not a class literal, so a
        // subclass of PlayerSwapHandItemsEvent is stored as that subclass in
        // getBukkitEventClass().
        super(items, player, playerSwapHandItemsEvent.getClass(), playerSwapHandItemsEvent);
        // The same event is also kept with its concrete type, so callers need no cast from the
        // Event held by the parent.
        this.playerSwapHandItemsEvent = playerSwapHandItemsEvent;
    }

    // -------------------------------------------------- //
    //                  GETTER & SETTER                   //
    // -------------------------------------------------- //

    public PlayerSwapHandItemsEvent getPlayerSwapHandItemsEvent() {
        // Returns the same object as getBukkitEvent(), already typed.
        return playerSwapHandItemsEvent;
    }

    // -------------------------------------------------- //
    //                  HANDLERS                          //
    // -------------------------------------------------- //

    public static HandlerList getHandlerList() {
        // Bukkit looks up this static method by reflection when listeners are registered, so it
        // must return the same list as getHandlers().
        return HANDLERS;
    }

    /**
     * Unlike the toggle events, this override is not final, so a subclass can replace it.
     */
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
