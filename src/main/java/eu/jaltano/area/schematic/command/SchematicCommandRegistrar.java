package eu.jaltano.area.schematic.command;

import eu.jaltano.area.schematic.controller.AreaSchematicController;
import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.description.Description;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.StringParser;
import eu.jaltano.lib.cloud.suggestion.SuggestionProvider;

import org.bukkit.command.CommandSender;

/**
 * Registers the {@code /jaltano schematic} subcommands, on the online schematic index (its address
 * comes from config.yml):
 *
 * <ul>
 *   <li>{@code /jaltano schematic list}: the schematics of the index</li>
 *   <li>{@code /jaltano schematic download <name>}: saves one of them, to be loaded with
 *       {@code /jaltano clipboard load <name>}</li>
 * </ul>
 */
public final class SchematicCommandRegistrar implements CommandRegistrar {

    /**
     * Suggests the names of the index, as last fetched.
     */
    private static final SuggestionProvider<CommandSender> ONLINE_SCHEMATIC_NAMES =
            SuggestionProvider.blockingStrings((ctx, input) -> AreaSchematicController.getAvailableOnlineSchematicSuggestions());

    @Override
    public void register(LasersCommandManager wrapper) {
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();

        // Suggestions for download come from this same cached list, so an unfetched or empty index
        // gives no suggestions; any name can still be typed.
        manager.command(manager.commandBuilder("jaltano")
                .literal("schematic")
                .literal("list")
                .permission("lasers.edit")
                .handler(ctx -> AreaSchematicController.listOnlineSchematics(ctx.sender())));

        // Downloading writes files on the server, so it takes the admin permission.
        manager.command(manager.commandBuilder("jaltano")
                .literal("schematic")
                .literal("download")
                .permission("lasers.admin")
                .required("name", StringParser.quotedStringParser(), Description.of("Schematic name"), ONLINE_SCHEMATIC_NAMES)
                .handler(this::handleDownload));
    }

    private void handleDownload(CommandContext<CommandSender> ctx) {
        // The name is taken as typed, not checked against the index, and is URL-encoded into the
        // download address.
        AreaSchematicController.download(ctx.sender(), ctx.get("name"));
    }
}
