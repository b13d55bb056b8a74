/*
 * Adds the generate, continue and getExitTeleporterItem subcommands under /jaltano race for player
 * senders holding lasers.admin. Each takes one build name and forwards it to the matching
 * RaceController method. Their suggestion lists follow a build's progress: generate offers DRAFT
 * builds, continue offers GENERATED builds, and the exit-teleporter command offers GENERATED or
 * COMPLETE ones.
 */
package eu.jaltano.multilevelrace.command;

import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.description.Description;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.StringParser;
import eu.jaltano.multilevelrace.controller.RaceController;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registers MultiLevelRace generation commands onto LasersCommandManager:
 * <ul>
 *   <li>/jaltano race generate &lt;name&gt;</li>
 *   <li>/jaltano race continue &lt;name&gt;</li>
 *   <li>/jaltano race getExitTeleporterItem &lt;name&gt;</li>
 * </ul>
 * Admin permission: lasers.admin
 */
public final class RaceGenerationCommandRegistrar implements CommandRegistrar {

    @Override
    public void register(final LasersCommandManager wrapper) {
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();
        // Only DRAFT builds are suggested, but the string parser accepts any word as the name, so
        // the suggestions hint rather than restrict.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("generate")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.DRAFT_BUILD_NAMES)
            .handler(this::handleGenerate));

        // The literal is continue but the handler calls continueGen, because continue is a Java
        // keyword and cannot name a method.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("continue")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.GENERATED_BUILD_NAMES)
            .handler(this::handleContinue));

        // Suggests builds in GENERATED or COMPLETE state, the same set the start, tp and results
        // commands use.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("getExitTeleporterItem")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.RUNNABLE_BUILD_NAMES)
            .handler(this::handleGetExitTeleporterItem));
    }

    private void handleGenerate(CommandContext<Player> ctx) {
        RaceController.generate(ctx.sender(), ctx.get("name"));
    }

    /**
     * Routes the continue subcommand to RaceController.continueGen with the player and the typed
     * name.
     */
    private void handleContinue(CommandContext<Player> ctx) {
        RaceController.continueGen(ctx.sender(), ctx.get("name"));
    }

    private void handleGetExitTeleporterItem(CommandContext<Player> ctx) {
        RaceController.getExitTeleporterItem(ctx.sender(), ctx.get("name"));
    }
}
