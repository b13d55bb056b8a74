/*
 * Adds the edit and addLevel subcommands under /jaltano race, both limited to player senders
 * holding lasers.admin. Each hands its parsed arguments as typed straight to the matching
 * RaceController method.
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
 * Registers MultiLevelRace configuration commands onto LasersCommandManager:
 * <ul>
 *   <li>/jaltano race edit &lt;name&gt;</li>
 *   <li>/jaltano race addLevel &lt;name&gt; &lt;level_name&gt;</li>
 * </ul>
 * Admin permission: lasers.admin
 */
public final class RaceConfigurationCommandRegistrar implements CommandRegistrar {

    @Override
    public void register(final LasersCommandManager wrapper) {
        // Commands are added to the shared manager, so the "jaltano race" literals merge with
        // those from the other registrars.
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();
        // Edit suggests every build name whatever its state, and senderType(Player.class) types
        // the handler context to Player, so ctx.sender() needs no cast.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("edit")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.ALL_BUILD_NAMES)
            .handler(this::handleEdit));

        // Arguments are parsed in order. The build name is a single word, and the schematic name
        // uses the quoted string parser, so a name containing spaces can be passed in quotes; it
        // is completed from the online schematic list.
        manager.command(manager.commandBuilder("jaltano")
            .literal("race")
            .literal("addLevel")
            .permission("lasers.admin")
            .senderType(Player.class)
            .required("name", StringParser.stringParser(), Description.of("Build name"),
                RaceCommandSuggestions.ALL_BUILD_NAMES)
            .required("level_name", StringParser.quotedStringParser(), Description.of("Schematic name"),
                RaceCommandSuggestions.ONLINE_LEVEL_NAMES)
            .handler(this::handleAddLevel));
    }

    /**
     * No lookup happens here; the name string goes to RaceController as typed.
     */
    private void handleEdit(CommandContext<Player> ctx) {
        RaceController.edit(ctx.sender(), ctx.get("name"));
    }

    /**
     * Reads both arguments by the keys given at registration, so the keys here must match those
     * used in register.
     */
    private void handleAddLevel(CommandContext<Player> ctx) {
        RaceController.addLevel(ctx.sender(), ctx.get("name"), ctx.get("level_name"));
    }
}
