/*
 * Bukkit event for a player move with found items. It holds the start and end locations and
 * classifies the step relative to where the player looks. findMove compares the player's current
 * facing with the from-to vector. The angle between them picks FORWARD or BACKWARD, and in the
 * range between those two, the sign of the cross product's Y picks LEFT or RIGHT.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.EventGuardField;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class ItemMoveEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * FROM and TO are tagged with usedByDefault set to false, unlike the click, entity and
     * animation guard fields, which leave it unset.
     */
    @EventGuardField(fieldName = "FROM", usedByDefault = false)
    private final Location from;
    @EventGuardField(fieldName = "TO", usedByDefault = false)
    private final Location to;

    public ItemMoveEvent(Set<FoundItemData> items, Player player, PlayerMoveEvent bukkitEvent, Location from, Location to) {
        super(items, player, PlayerMoveEvent.class, bukkitEvent);
        this.from = from;
        this.to = to;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    public Optional<Move> tryToFindAMove() {
        return Move.findMove(player, from, to);
    }

    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }

    @FunctionalInterface
    private interface MoveTester {
        boolean test(Vector crossPlayerMoveDirection, Location from, Location to, Double angle);
    }

    public enum Move {
        FORWARD(
                (crossPlayerMoveDirection, from, to, angle) ->
                angle <= Math.PI * 0.25D
        ),
        BACKWARD(
                (crossPlayerMoveDirection, from, to, angle) ->
                angle >= Math.PI * 0.75D
        ),
        LEFT(
                (crossPlayerMoveDirection, from, to, angle) ->
                angle > Math.PI * 0.25D && angle < Math.PI * 0.75D &&
                crossPlayerMoveDirection.getY() > 0D
        ),
        RIGHT(
                (crossPlayerMoveDirection, from, to, angle) ->
                angle > Math.PI * 0.25D && angle < Math.PI * 0.75D &&
                crossPlayerMoveDirection.getY() < 0D
        );

        private MoveTester predicate;

        Move(MoveTester predicate) {
            this.predicate = predicate;
        }

        /**
         * Example: looking along +X (east) and moving along +Z (south) gives an angle of pi/2 and a
         * cross product Y of -1, so RIGHT. A zero-length move gives a NaN angle, failing every test
         * and returning empty.
         */
        public static Optional<Move> findMove(Player player, Location from, Location to) {
            // Facing comes from the player's current location, not from the yaw and pitch of the
            // from location.
            Vector playerDirection = player.getLocation().getDirection();
            // Cloning keeps subtract from altering the event's own to location.
            Vector moveDirection = to.clone().subtract(from).toVector();
            double angle = playerDirection.angle(moveDirection);
            Vector crossPlayerMoveDirection = playerDirection.crossProduct(moveDirection);

            // Checked in declaration order and the first match wins; at exactly pi/4 FORWARD
            // matches and at exactly 3pi/4 BACKWARD does. Looking along +X and moving straight up
            // along +Y gives an angle of pi/2 but a cross product Y of 0, so no constant matches
            // and the result is empty.
            for (Move value : values()) {
                if (value.predicate.test(crossPlayerMoveDirection, from, to, angle)) {
                    return Optional.of(value);
                }
            }
            return Optional.empty();
        }
    }
}
