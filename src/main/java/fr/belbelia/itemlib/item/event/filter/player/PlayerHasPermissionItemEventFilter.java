/*
 * Passes an item event when the player's permission check matches the expected flag: a player
 * lacking "vip" passes with has=false and fails with has=true.
 */
package fr.belbelia.itemlib.item.event.filter.player;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.bukkit.entity.Player;

/**
 * This item event filter returns whether the player had or had not the
 * specified permission.
 */
public class PlayerHasPermissionItemEventFilter extends APlayerBasedItemEventFilter {

	public static final boolean DEFAULT_VALUE = true;

	@Expose
	@SerializedName("permission")
	private String permission;
	@Expose
	@SerializedName("has")
	private Boolean has;

	public PlayerHasPermissionItemEventFilter(String permission, boolean has) {
		this.permission = permission;
		this.has = has;
	}

	@Override
	protected boolean filterValue(Player player) {
		return player.hasPermission(permission) == shouldHave();
	}

	private boolean shouldHave() {
		// A null has falls back to DEFAULT_VALUE (true), so the filter then requires the
		// permission.
		return has == null ? DEFAULT_VALUE : has;
	}
}
