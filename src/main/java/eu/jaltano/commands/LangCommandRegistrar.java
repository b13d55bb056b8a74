package eu.jaltano.commands;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.StringParser;
import eu.jaltano.lib.cloud.suggestion.SuggestionProvider;

import fr.belbelia.translationlib.player.PlayerLangManager;
import fr.belbelia.translationlib.player.command.GlobalLanguageCommand;
import fr.belbelia.translationlib.player.command.LocalLanguageCommand;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * {@link CommandRegistrar} that registers the language commands of the translation library:
 * {@code /jaltano lang <language>} sets the sender's language for this plugin, and
 * {@code /jaltano lang global <language>} sets the sender's preferred language for every plugin
 * using the library.
 */
public final class LangCommandRegistrar implements CommandRegistrar {

    /**
     * The same key names the argument in both commands and reads it back in run.
     */
    private static final String LANGUAGE_ARGUMENT = "language";

    /**
     * Builds the two commands on the library's local and global language commands; any player may
     * run them.
     */
    @Override
    public void register(final LasersCommandManager wrapper) {
        final LegacyPaperCommandManager<CommandSender> manager = wrapper.get();
        final PlayerLangManager playerLangManager = JaltaNoPlugin.getInstance().getPlayerLangManager();

        final LocalLanguageCommand localCommand = playerLangManager.getLocalLanguageCommand();
        manager.command(manager.commandBuilder("jaltano")
                .literal("lang")
                .required(LANGUAGE_ARGUMENT, StringParser.stringParser(), suggestions(localCommand))
                .handler(ctx -> run(localCommand, "jaltano lang", ctx)));

        final GlobalLanguageCommand globalCommand = playerLangManager.getGlobalLanguageCommand();
        manager.command(manager.commandBuilder("jaltano")
                .literal("lang")
                .literal("global")
                .required(LANGUAGE_ARGUMENT, StringParser.stringParser(), suggestions(globalCommand))
                .handler(ctx -> run(globalCommand, "jaltano lang global", ctx)));
    }

    /**
     * Hands the language argument to the library's command, which answers the sender itself.
     */
    private static void run(final CommandExecutor command, final String label, final CommandContext<CommandSender> ctx) {
        final String language = ctx.get(LANGUAGE_ARGUMENT);
        // The library's executor is called directly, with no Bukkit Command, as if the label had
        // been typed with one argument.
        command.onCommand(ctx.sender(), null, label, new String[]{language});
    }

    /**
     * Suggests the language codes the library's command completes; cloud keeps those starting
     * with what was typed.
     */
    private static SuggestionProvider<CommandSender> suggestions(final TabCompleter completer) {
        // The completer is always given an empty argument, so it returns every language; the
        // filtering by what was typed is left to cloud.
        return SuggestionProvider.blockingStrings((ctx, input) ->
                completer.onTabComplete(ctx.sender(), null, "jaltano lang", new String[]{""}));
    }
}
