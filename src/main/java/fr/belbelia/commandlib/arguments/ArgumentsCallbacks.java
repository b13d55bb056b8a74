/*
 * Single-method callback taking a player and the index of a wrongly typed argument.
 */
package fr.belbelia.commandlib.arguments;

import org.bukkit.entity.Player;

public interface ArgumentsCallbacks {
    void onWrongTypeAt(Player player, int argIndex);
}
