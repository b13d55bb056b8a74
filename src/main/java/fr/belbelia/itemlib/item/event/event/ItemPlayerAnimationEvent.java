/*
 * Bukkit event for a player animation with found items. It stores the animation type given by the
 * caller as a guard field, alongside the PlayerAnimationEvent and its runtime class.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.EventGuardField;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;

public class ItemPlayerAnimationEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Tagged as guard field ANIMATION_TYPE; the value comes from the constructor argument, not
     * from the wrapped event.
     */
    @EventGuardField(fieldName = "ANIMATION_TYPE")
    protected final PlayerAnimationType animationType;

    public ItemPlayerAnimationEvent(Set<FoundItemData> items, Player player, PlayerAnimationEvent playerAnimationEvent, PlayerAnimationType animationType) {
        super(items, player, playerAnimationEvent.getClass(), playerAnimationEvent);
        this.animationType = animationType;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public PlayerAnimationType getAnimationType() {
        return animationType;
    }

    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }
}
