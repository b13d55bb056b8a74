/*
 * Adds the create, delete and reset subcommands under /jaltano race, all requiring lasers.admin.
 * Create forwards a new name to RaceController. Delete and reset branch on a trailing word:
 * without confirm they call the plain controller method, and with it they call the confirm
 * variant.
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
 * Registers MultiLevelRace lifecycle commands onto LasersCommandManager:
 * <ul>
 *   <li>/jaltano race create &lt;name&gt;</li>
 *   <li>/jaltano race delete &lt;name&gt; [confirm]</li>
 *   <li>/jaltano race reset &lt;name&gt; [confirm]</li>
 * </ul>
 * Admin permission: lasers.admin
 */
public final class RaceLifecycleCommandRegistrar implements CommandRegistrar {

    @Override
    public void register(final LasersCommandManager wrapper) {
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();
        // No senderType is set, so the console can also create builds, and no suggestion provider
        // is given because the name is a new one.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("create")
            .permission("lasers.admin")
            .required("name", StringParser.stringParser(), Description.of("Build name"))
            .handler(this::handleCreate));

        // The optional confirm slot has an empty description and a provider that returns an empty
        // list, so tab completion offers nothing there.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("delete")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.ALL_BUILD_NAMES)
            .optional("confirm", StringParser.stringParser(), Description.of(""), RaceCommandSuggestions.NO_SUGGESTIONS)
            .handler(this::handleDelete));

        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("reset")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.ALL_BUILD_NAMES)
            .optional("confirm", StringParser.stringParser(), Description.of(""), RaceCommandSuggestions.NO_SUGGESTIONS)
            .handler(this::handleReset));
    }

    /**
     * Typed to CommandSender because create accepts any sender, not only players.
     */
    private void handleCreate(CommandContext<CommandSender> ctx) {
        RaceController.create(ctx.sender(), ctx.get("name"));
    }

    private void handleDelete(CommandContext<Player> ctx) {
        String name = ctx.get("name");
        // An absent confirm argument becomes null, which the constant-first equals below handles
        // without a separate null check.
        String confirm = ctx.<String>optional("confirm").orElse(null);
        // Only the exact, case-sensitive word confirm takes this branch. /jaltano race delete foo
        // confirm calls deleteConfirm, while /jaltano race delete foo or delete foo CONFIRM calls
        // delete.
        if ("confirm".equals(confirm)) {
            RaceController.deleteConfirm(ctx.sender(), name);
        } else {
            RaceController.delete(ctx.sender(), name);
        }
    }

    private void handleReset(CommandContext<Player> ctx) {
        String name = ctx.get("name");
        String confirm = ctx.<String>optional("confirm").orElse(null);
        // Branches the same way as delete: reset foo confirm calls resetConfirm, and a missing or
        // different word calls reset.
        if ("confirm".equals(confirm)) {
            RaceController.resetConfirm(ctx.sender(), name);
        } else {
            RaceController.reset(ctx.sender(), name);
        }
    }
}
