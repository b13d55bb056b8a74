package eu.jaltano.area.schematic.command.clipboard;

import eu.jaltano.area.schematic.controller.AreaSchematicController;
import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.lib.cloud.bukkit.parser.location.LocationParser;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.description.Description;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.StringParser;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registers the {@code /jaltano clipboard} subcommands: copying regions with their areas into a
 * player's clipboard, pasting it, and saving or loading it as a schematic file.
 *
 * <ul>
 *   <li>{@code /jaltano clipboard copy}: copies the player's WorldEdit selection</li>
 *   <li>{@code /jaltano clipboard paste}: pastes the clipboard at the player</li>
 *   <li>{@code /jaltano clipboard save <name>} and {@code load <name>}</li>
 *   <li>{@code /jaltano clipboard copyAndSave <firstCorner> <secondCorner> <name>}: saves a region
 *       straight to a file, also from the console</li>
 * </ul>
 */
public final class ClipboardCommandRegistrar implements CommandRegistrar {

    @Override
    public void register(LasersCommandManager wrapper) {
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();

        // Copy, paste, save and load need a player, for the WorldEdit selection, the position or
        // the clipboard; senderType makes the command manager refuse any other sender before the
        // handler runs.
        manager.command(manager.commandBuilder("jaltano")
                .literal("clipboard")
                .literal("copy")
                .permission("lasers.edit")
                .senderType(Player.class)
                .handler(ctx -> AreaSchematicController.copy(ctx.sender())));

        manager.command(manager.commandBuilder("jaltano")
                .literal("clipboard")
                .literal("paste")
                .permission("lasers.edit")
                .senderType(Player.class)
                .handler(ctx -> AreaSchematicController.paste(ctx.sender())));

        // Names go through the quoted-string parser, so a name with spaces can be given in quotes.
        manager.command(manager.commandBuilder("jaltano")
                .literal("clipboard")
                .literal("save")
                .permission("lasers.edit")
                .senderType(Player.class)
                .required("name", StringParser.quotedStringParser(), Description.of("Schematic name"))
                .handler(this::handleSave));

        manager.command(manager.commandBuilder("jaltano")
                .literal("clipboard")
                .literal("load")
                .permission("lasers.edit")
                .senderType(Player.class)
                .required("name", StringParser.quotedStringParser(), Description.of("Schematic name"))
                .handler(this::handleLoad));

        // No senderType here, so the console can run it too; the controller then takes the
        // region's minimum corner as the origin instead of a player's block.
        manager.command(manager.commandBuilder("jaltano")
                .literal("clipboard")
                .literal("copyAndSave")
                .permission("lasers.edit")
                .required("firstCorner", LocationParser.locationParser())
                .required("secondCorner", LocationParser.locationParser())
                .required("name", StringParser.quotedStringParser(), Description.of("Schematic name"))
                .handler(this::handleCopyAndSave));
    }

    /**
     * The sender type was narrowed to Player when the command was built, so the context is typed
     * to Player.
     */
    private void handleSave(CommandContext<Player> ctx) {
        AreaSchematicController.save(ctx.sender(), ctx.get("name"));
    }

    private void handleLoad(CommandContext<Player> ctx) {
        AreaSchematicController.load(ctx.sender(), ctx.get("name"));
    }

    /**
     * The three arguments are read by the names they were registered under; a changed name in the
     * builder must change here too.
     */
    private void handleCopyAndSave(CommandContext<CommandSender> ctx) {
        AreaSchematicController.copyAndSave(ctx.sender(), ctx.get("firstCorner"), ctx.get("secondCorner"), ctx.get("name"));
    }
}
