package fr.belbelia.itemlib.item.event.filter.player;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * This item event allows to treat only the events that were emitted by a player
 * having the UUID we are waiting.
 *
 * This is almost the same as for {@link PlayerNameItemEventFilter} but if the
 * player name is not known you should use this filter.
 */
public class PlayerUUIDItemEventFilter extends APlayerBasedItemEventFilter {

	@Expose
	@SerializedName("uuid")
	private UUID uuid;

	public PlayerUUIDItemEventFilter(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	protected boolean filterValue(Player player) {
		// The UUID is stable across name changes, unlike the name used by
		// PlayerNameItemEventFilter; a null uuid field never matches.
		UUID playerUUID = player.getUniqueId();
		return playerUUID.equals(uuid);
	}
}
