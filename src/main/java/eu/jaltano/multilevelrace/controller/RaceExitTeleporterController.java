package eu.jaltano.multilevelrace.controller;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceWandNotInLevelException;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.multilevelrace.service.ExitTeleporterService;
import eu.jaltano.multilevelrace.service.ExitTeleporterWandFactory;

import java.util.List;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Controller for the exit-teleporter wand.
 *
 * <p>Dispenses a wand bound to a Build and handles its right-click, which
 * defines (or moves) the exit teleporter of the Level the admin stands in,
 * via {@link ExitTeleporterService#defineFromAdminLocation(String, org.bukkit.Location)}.</p>
 */
public final class RaceExitTeleporterController {

    private RaceExitTeleporterController() {
        // static-only controller
    }

    /**
     * Adds one wand bound to &lt;build&gt; to the executing admin's inventory.
     */
    public static void giveWand(Player admin, Build build) {
        // Silently returns without a message for callers lacking the admin permission.
        if (!admin.hasPermission("lasers.admin")) {
            return; // defensive
        }

        ItemStack wand = ExitTeleporterWandFactory.create(build, admin);
        // addItem places the wand wherever inventory space allows; this code does not check
        // whether the inventory was full.
        admin.getInventory().addItem(wand);
        TranslationUtils.sendTranslatedMessage(admin, "race.wand.dispensed",
                build.getName());
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE, "Dispensed an exit-teleporter wand to {0} for build {1}.",
                new Object[]{admin.getName(), build.getName()});
    }

    /**
     * Right-click handler: defines (or moves) the exit of the Level at the
     * admin's location.
     */
    public static void onWandRightClick(Player admin, ItemStack wand) {
        if (!admin.hasPermission("lasers.admin")) {
            return;
        }
        String buildName = ExitTeleporterWandFactory.readBoundBuildName(wand);
        // Items with no bound Build name are ignored silently.
        if (buildName == null) {
            return;
        }
        try {
            ExitTeleporterService.Result result =
                    ExitTeleporterService.getInstance().defineFromAdminLocation(
                            buildName, admin.getLocation());
            String code = result.overwriting()
                    ? "race.wand.set.moved" : "race.wand.set.created";
            TranslationUtils.sendTranslatedMessage(admin, code,
                    result.level().getLevelName(), buildName);
        } catch (MultiLevelRaceWandNotInLevelException ex) {
            sendNotInLevelFeedback(admin, ex);
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(admin, ex);
        }
    }

    private static void sendNotInLevelFeedback(Player admin, MultiLevelRaceWandNotInLevelException ex) {
        TranslationUtils.sendExceptionMessage(admin, ex);
        List<String> undefined = ex.getUndefinedLevelNames();
        // An empty list means every Level already has an exit, so a different message replaces the
        // list.
        if (!undefined.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(admin, "race.wand.error.not_in_level.header", undefined.size());
            for (String lvlName : undefined) {
                TranslationUtils.sendTranslatedMessage(admin, "race.wand.error.not_in_level.line", lvlName);
            }
        } else {
            TranslationUtils.sendTranslatedMessage(admin, "race.wand.error.not_in_level.all_set",
                    ex.getBuildName());
        }
        // Clickable hint suggesting the tp command, appended after the body.
        String suggested = "/jaltano race tp " + ex.getBuildName();
        String hint = TranslationUtils.getTranslation(admin, "race.wand.error.not_in_level.hint", ex.getBuildName());
        admin.sendMessage(Component.text(hint).clickEvent(ClickEvent.suggestCommand(suggested)));
    }

    /**
     * Loads the Build, then delegates to {@link #giveWand}.
     */
    public static void giveWandByName(Player admin, String buildName) {
        try {
            Build build = BuildService.getInstance().requireByName(buildName);
            giveWand(admin, build);
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(admin, ex);
        }
    }
}
