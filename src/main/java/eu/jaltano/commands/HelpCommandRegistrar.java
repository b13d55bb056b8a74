package eu.jaltano.commands;

import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.help.result.CommandEntry;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;

import org.bukkit.command.CommandSender;

/**
 * {@link CommandRegistrar} that registers {@code /jaltano help}, which lists the plugin's commands
 * the sender is allowed to run.
 */
public final class HelpCommandRegistrar implements CommandRegistrar {

    /**
     * Builds {@code /jaltano help}; anyone may run it.
     */
    @Override
    public void register(final LasersCommandManager wrapper) {
        final LegacyPaperCommandManager<CommandSender> manager = wrapper.get();
        // No permission is set, so every sender may run it.
        manager.command(manager.commandBuilder("jaltano")
                .literal("help")
                .handler(ctx -> handleHelp(manager, ctx)));
    }

    /**
     * Sends a header, then one line per command: its syntax, as cloud writes it.
     */
    private void handleHelp(final LegacyPaperCommandManager<CommandSender> manager, final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        TranslationUtils.sendTranslatedMessage(sender, "commands.help.header");
        // Lists the root-level entries. Each one is checked against the sender's permission below,
        // so commands the sender may not run stay hidden.
        for (CommandEntry<CommandSender> entry : manager.createHelpHandler().queryRootIndex(sender)) {
            if (manager.testPermission(sender, entry.command().commandPermission()).allowed()) {
                // The syntax comes without a leading slash.
                sender.sendMessage("/" + entry.syntax());
            }
        }
    }
}
