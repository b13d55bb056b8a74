package eu.jaltano.area.schematic.controller;

import eu.jaltano.area.schematic.SchematicUrlUtils;
import eu.jaltano.area.schematic.service.AreaSchematicClipboardService;
import eu.jaltano.area.schematic.service.SchematicDownloadListService;
import eu.jaltano.area.schematic.service.SchematicDownloadService;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs the schematic and clipboard commands: each calls its service and answers the sender, with
 * the error's message when the service refuses.
 */
public final class AreaSchematicController {

    private AreaSchematicController() {
    }

    /**
     * Copies the player's WorldEdit selection into the player's clipboard, telling how many key
     * chests were left out.
     *
     * @param player the player
     */
    public static void copy(Player player) {
        try {
            // The service returns how many key chests were left out because their lock was outside
            // the selection; zero adds no second message.
            int droppedKeyChests = AreaSchematicClipboardService.getInstance().copy(player);
            TranslationUtils.sendTranslatedMessage(player, "schematic.commands.copy.success");
            if (droppedKeyChests > 0) {
                TranslationUtils.sendTranslatedMessage(player, "schematic.commands.copy.dropped_key_chests", droppedKeyChests);
            }
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player, e);
        }
    }

    /**
     * Copies the region between two corners and saves it under a name, leaving the clipboard
     * alone. A player's block is the origin; from another sender, the region's minimum corner.
     *
     * @param sender        who runs the command
     * @param first         a corner of the region
     * @param second        the opposite corner
     * @param schematicName the name to save under
     */
    public static void copyAndSave(CommandSender sender, Location first, Location second, String schematicName) {
        try {
            // A player's block is the origin, so a later paste lines up with where that player
            // stood; other senders have no position and fall back to the minimum corner.
            if (sender instanceof Player player) {
                AreaSchematicClipboardService.getInstance().copyAndSave(player, first, second, schematicName);
            } else {
                AreaSchematicClipboardService.getInstance().copyAndSave(first, second, schematicName);
            }
            TranslationUtils.sendTranslatedMessage(sender, "schematic.commands.save.success", schematicName);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(sender, e);
        }
    }

    /**
     * Pastes the player's clipboard at the player's block.
     *
     * @param player the player
     */
    public static void paste(Player player) {
        try {
            AreaSchematicClipboardService.getInstance().paste(player);
            TranslationUtils.sendTranslatedMessage(player, "schematic.commands.paste.success");
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player, e);
        }
    }

    /**
     * Loads a saved schematic into the player's clipboard.
     *
     * @param player        the player
     * @param schematicName the schematic's name
     */
    public static void load(Player player, String schematicName) {
        try {
            AreaSchematicClipboardService.getInstance().load(player, schematicName);
            TranslationUtils.sendTranslatedMessage(player, "schematic.commands.load.success", schematicName);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player, e);
        }
    }

    /**
     * Saves the player's clipboard under a name.
     *
     * @param player        the player
     * @param schematicName the name to save under
     */
    public static void save(Player player, String schematicName) {
        try {
            AreaSchematicClipboardService.getInstance().save(player, schematicName);
            TranslationUtils.sendTranslatedMessage(player, "schematic.commands.save.success", schematicName);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player, e);
        }
    }

    /**
     * Downloads a schematic of the online index and saves it under its name, replacing a saved one
     * of that name; the sender is told when it is done.
     *
     * @param sender        who runs the command
     * @param schematicName the schematic's name in the index
     */
    public static void download(CommandSender sender, String schematicName) {
        // The started message goes out before the async call, so it always comes before the
        // success or error reply, which arrive after this method returns.
        TranslationUtils.sendTranslatedMessage(sender, "schematic.commands.download.started", schematicName);
        SchematicDownloadService.getInstance().downloadAndSaveToFileAsync(
                SchematicUrlUtils.buildDownloadUrl(schematicName),
                schematicName,
                () -> TranslationUtils.sendTranslatedMessage(sender, "schematic.commands.download.success", schematicName),
                e -> TranslationUtils.sendExceptionMessage(sender, e));
    }

    /**
     * Lists the schematics of the online index. The list is cached and refreshed in the background,
     * so the first call may show none.
     *
     * @param sender who runs the command
     */
    public static void listOnlineSchematics(CommandSender sender) {
        // An empty list gets one message, whether the index has no schematics or none were fetched
        // yet.
        List<String> names = SchematicDownloadListService.getInstance().getAvailableSchematicNames();
        if (names.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(sender, "schematic.commands.list.empty");
        } else {
            // The count and the comma-joined names, e.g. 2 and "castle, maze".
            TranslationUtils.sendTranslatedMessage(sender, "schematic.commands.list.success", names.size(), String.join(", ", names));
        }
    }

    /**
     * @return the names of the schematics of the online index, for command suggestions
     */
    public static List<String> getAvailableOnlineSchematicSuggestions() {
        return SchematicDownloadListService.getInstance().getAvailableSchematicNames();
    }
}
