/*
 * Bukkit event that carries a player and the cube pressure plate whose activable-by-players flag
 * they are trying to toggle. It extends ABeforeActionPermissionEvent, so it is built before the
 * change is made. The plate can be read in two ways: getComponent returns it typed as IComponent
 * for the shared interfaces, and getPlate returns the concrete type.
 */
package eu.jaltano.component.cubepressureplate.event;

import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.cubepressureplate.CubePressurePlate;
import eu.jaltano.component.event.IPlayerEvent;
import eu.jaltano.permission.event.ABeforeActionPermissionEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * This event is fired when a player tries to toggle the "activable by players"
 * property of a cube pressure plate.
 */
public class PlayerTryToTogglePressurePlateActivableByPlayersEvent extends ABeforeActionPermissionEvent implements IPlayerEvent, IComponentLEEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final Player player;
    private final CubePressurePlate plate;

    public PlayerTryToTogglePressurePlateActivableByPlayersEvent(Player player, CubePressurePlate plate) {
        this.player = player;
        this.plate = plate;
    }

    @Override
    public IComponent getComponent() {
        return plate;
    }

    /**
     * Returns the same object as getComponent, typed as CubePressurePlate, so listeners can reach
     * plate-specific members such as isActivableByPlayers without a cast.
     */
    public CubePressurePlate getPlate() {
        return plate;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

}
