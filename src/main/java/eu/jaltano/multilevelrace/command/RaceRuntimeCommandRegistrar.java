/*
 * Adds the run-time subcommands under /jaltano race (list, start, stop, tp and results),
 * forwarding each to RaceController. Only start and stop check lasers.admin. List and results set
 * no senderType, so the console can use them, while start, stop and tp accept players only.
 * Results takes a build name plus two optional positive integers, which reach the controller as
 * null when omitted.
 */
package eu.jaltano.multilevelrace.command;

import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.description.Description;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.IntegerParser;
import eu.jaltano.lib.cloud.parser.standard.StringParser;
import eu.jaltano.multilevelrace.controller.RaceController;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registers MultiLevelRace runtime commands onto LasersCommandManager:
 * <ul>
 *   <li>/jaltano race list</li>
 *   <li>/jaltano race start &lt;name&gt;</li>
 *   <li>/jaltano race stop &lt;name&gt;</li>
 *   <li>/jaltano race tp &lt;name&gt;</li>
 *   <li>/jaltano race results &lt;name&gt; [run_index] [page]</li>
 * </ul>
 * Permissions: lasers.admin for start/stop; list, tp and results need none.
 */
public final class RaceRuntimeCommandRegistrar implements CommandRegistrar {

    @Override
    public void register(final LasersCommandManager wrapper) {
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();
        // The only subcommand here with no arguments; it calls RaceController.list with whichever
        // sender ran it.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("list")
            .handler(this::handleList));

        // Completion offers builds in GENERATED or COMPLETE state.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("start")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.RUNNABLE_BUILD_NAMES)
            .handler(this::handleStart));

        // Stop suggests only builds whose id is non-null and for which BuildService reports an
        // active run.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("stop")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.RUNNING_BUILD_NAMES)
            .handler(this::handleStop));

        // Requires a player sender, because the handler passes a Player to RaceController.tp, but
        // it checks no permission.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("tp")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.RUNNABLE_BUILD_NAMES)
            .handler(this::handleTp));

        // no permission required
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("results")
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.RUNNABLE_BUILD_NAMES)
            .optional("run", IntegerParser.integerParser(1, Integer.MAX_VALUE), Description.of("Run index"))
            .optional("page", IntegerParser.integerParser(1, Integer.MAX_VALUE), Description.of("Page number"))
            .handler(this::handleResults));
    }

    /**
     * Typed to CommandSender because list sets no senderType.
     */
    private void handleList(CommandContext<CommandSender> ctx) {
        RaceController.list(ctx.sender());
    }

    private void handleStart(CommandContext<Player> ctx) {
        RaceController.start(ctx.sender(), ctx.get("name"));
    }

    private void handleStop(CommandContext<Player> ctx) {
        RaceController.stop(ctx.sender(), ctx.get("name"));
    }

    private void handleTp(CommandContext<Player> ctx) {
        RaceController.tp(ctx.sender(), ctx.get("name"));
    }

    /**
     * The run index and page are both optional and parsed in order, so a single number fills run.
     * For example, results foo 3 gives run 3 and page null, and results foo 3 2 gives run 3 and
     * page 2.
     */
    private void handleResults(CommandContext<CommandSender> ctx) {
        // The parser accepts only values from 1 to Integer.MAX_VALUE, so 0 or a negative number is
        // rejected before this handler runs; an omitted value becomes null.
        Integer run = ctx.<Integer>optional("run").orElse(null);
        Integer page = ctx.<Integer>optional("page").orElse(null);
        // Passes the nullable Integer values unchanged alongside the sender and the name.
        RaceController.results(ctx.sender(), ctx.get("name"), run, page);
    }
}
