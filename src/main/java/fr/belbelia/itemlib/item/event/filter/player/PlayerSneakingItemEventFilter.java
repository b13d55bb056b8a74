/*
 * Passes an item event only when its player's sneaking state equals the expected one; with
 * isSneaking=false, a sneaking player fails the filter.
 */
package fr.belbelia.itemlib.item.event.filter.player;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.bukkit.entity.Player;

/**
 * This item event filter returns whether the {@link org.bukkit.entity.Player}
 * was sneaking.
 */
public class PlayerSneakingItemEventFilter extends APlayerBasedItemEventFilter {

	public static final boolean DEFAULT_VALUE = true;

	@Expose
	@SerializedName("isSneaking")
	private Boolean isSneaking;

	public PlayerSneakingItemEventFilter(boolean isSneaking) {
		this.isSneaking = isSneaking;
	}

	@Override
	protected boolean filterValue(Player player) {
		return player.isSneaking() == shouldBeSneaking();
	}

	private boolean shouldBeSneaking() {
		// A null isSneaking falls back to DEFAULT_VALUE (true), so only sneaking players then
		// pass.
		return isSneaking == null ? DEFAULT_VALUE : isSneaking;
	}
}
