package fr.belbelia.itemlib.item.event.filter.player;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.bukkit.entity.Player;

/**
 * This item event filter returns whether the player was OP or not depending on
 * the filter specification.
 */
public class PlayerIsOPItemEventFilter extends APlayerBasedItemEventFilter {

	public static final boolean DEFAULT_VALUE = true;

	@Expose
	@SerializedName("isOp")
	private Boolean isOp;

	public PlayerIsOPItemEventFilter(boolean isOp) {
		this.isOp = isOp;
	}

	@Override
	protected boolean filterValue(Player player) {
		// Passes when the OP status equals the expected one, so isOp=false keeps only non-OP
		// players.
		return player.isOp() == shouldBeOp();
	}

	/**
	 * A boxed field lets deserialized JSON omit "isOp"; a missing value then means the player must
	 * be OP.
	 */
	private boolean shouldBeOp() {
		return isOp == null ? DEFAULT_VALUE : isOp;
	}
}
