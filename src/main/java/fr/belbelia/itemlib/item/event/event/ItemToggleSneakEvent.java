/*
 * Wraps a PlayerToggleSneakEvent as an item event and records whether the player is sneaking after
 * the toggle. The caller supplies that flag, and it stays fixed for the event's life. It is tagged
 * for the guard provider as IS_SNEAKING. All instances share one static handler list, which both
 * the static and instance handler methods return.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.EventGuardField;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * An {@link AItemEvent} implementation that wraps a {@link org.bukkit.event.player.PlayerToggleSneakEvent}
 */
public class ItemToggleSneakEvent extends AItemEvent {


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
     * Whether the Player is sneaking after toggling
     */
    @EventGuardField(fieldName = "IS_SNEAKING")
    private final boolean isSneaking;


    // -------------------------------------------------- //
    //                      CONSTRUCTORS                  //
    // -------------------------------------------------- //

    /**
     * Constructor
     */
    public ItemToggleSneakEvent(Set<FoundItemData> items, Player player, PlayerToggleSneakEvent bukkitEvent, boolean isSneaking) {
        // Storing the class literal means getBukkitEventClass() reports PlayerToggleSneakEvent
        // even if the passed event is of a subclass.
        super(items, player, PlayerToggleSneakEvent.class, bukkitEvent);
        // Comes from the constructor argument, not from bukkitEvent, so it reflects the state the
        // creator passed in.
        this.isSneaking = isSneaking;
    }

    // -------------------------------------------------- //
    //                  HANDLERS                          //
    // -------------------------------------------------- //

    /**
     * Handler list of this ItemEvent
     */
    public static HandlerList getHandlerList() {
        // Looked up reflectively by Bukkit when listeners register, so it must return the same
        // list as getHandlers().
        return HANDLERS;
    }

    // -------------------------------------------------- //
    //                  GETTER & BOOLEAN                  //
    // -------------------------------------------------- //

    /**
     * Whether the Player is sneaking after the toggle
     */
    public boolean isSneaking() {
        // Returns the stored post-toggle value, not a fresh query of the player.
        return isSneaking;
    }

    /**
     * Final so that no subclass can split listeners off into another list.
     */
    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }
}
