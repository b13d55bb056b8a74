package fr.belbelia.itemlib.item.event.filter.player;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.bukkit.entity.Player;

/**
 * This item event filter returns whether the {@link org.bukkit.entity.Player}
 * was the one matching the provided name.
 */
public class PlayerNameItemEventFilter extends APlayerBasedItemEventFilter {

	@Expose
	@SerializedName("name")
	private String name;

	public PlayerNameItemEventFilter(String name) {
		this.name = name;
	}

	@Override
	protected boolean filterValue(Player player) {
		// Compares with case-sensitive equals against the stored name; a null name never matches,
		// since a player name is never null.
		String playerName = player.getName();
		return playerName.equals(name);
	}
}
