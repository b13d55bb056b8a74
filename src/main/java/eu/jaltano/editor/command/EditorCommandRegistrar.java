/*
 * Registers two player-only commands that both toggle the sender's edition mode and both need the
 * "lasers.edit" permission. The root command, under the names "jaltano", "lasers" and "le",
 * toggles with no arguments, and "jaltano editor" (or "edit", "e") does the same.
 */
package eu.jaltano.editor.command;

import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.player.LEPlayers;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class EditorCommandRegistrar implements CommandRegistrar {

    @Override
    public void register(LasersCommandManager wrapper) {
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();

        // The first name is the main label and the others are aliases, so "/le" alone toggles the
        // mode.
        manager.command(manager.commandBuilder("jaltano", "lasers", "le")
                .permission("lasers.edit")
                .senderType(Player.class)
                .handler(this::handleToggle));

        // "jaltano editor" (or "edit", "e") does the same toggle. senderType(Player) makes
        // ctx.sender() a Player in the handler.
        manager.command(manager.commandBuilder("jaltano")
                .literal("editor", "edit", "e")
                .permission("lasers.edit")
                .senderType(Player.class)
                .handler(this::handleToggle));
    }

    private void handleToggle(CommandContext<Player> ctx) {
        Player player = ctx.sender();
        // Flips the mode each time it is called, so running the command twice returns to the first
        // state.
        LEPlayers.getInstance().findLEPlayer(player).getInventoryManager().toggleEditionMode();
    }
}
