package eu.jaltano.area.controller;

import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaForceActivateService;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.permission.Permission;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.RemoteConsoleCommandSender;
import org.bukkit.entity.Entity;

/**
 * Static entry points for forcing area activation. Every path requires ADMIN.
 */
public class AreaForceActivateController {

    private AreaForceActivateController() {
    }

    /**
     * Forces the area with the given area id to be activated.
     *
     * @param commandSender the command sender that executed the command
     * @param areaId        the id of the area to force activate
     */
    public static void forceActivateArea(CommandSender commandSender, int areaId) {
        if (!Permission.ADMIN.checkPermissionAndSendMsg(commandSender)) {
            return;
        }

        // The helper returns true when the area is missing, so true means stop. The error has
        // already been sent.
        if(checkAreaExistsElseSendErrorMessage(commandSender, areaId)) {
            return;
        }

        // Existence is checked through the unloaded lookup, so the area does not have to be loaded
        // to be forced.
        AreaForceActivateService.getInstance().forceActivateArea(areaId);
    }

    /**
     * Removes the force activation for the area with the given area id.
     *
     * @param commandSender the command sender that executed the command
     * @param areaId        the id of the area to unforce activate
     */
    public static void unforceActivateArea(CommandSender commandSender, int areaId) {
        if (!Permission.ADMIN.checkPermissionAndSendMsg(commandSender)) {
            return;
        }

        if(checkAreaExistsElseSendErrorMessage(commandSender, areaId)) {
            return;
        }

        AreaForceActivateService.getInstance().unforceActivateArea(areaId);
    }

    /**
     * Forces the activation of the area at a given location.
     *
     * @param commandSender the command sender that executed the command
     * @param location      the location to find an area at
     */
    public static void forceActivateAreaByLocation(CommandSender commandSender, Location location) {
        if (!Permission.ADMIN.checkPermissionAndSendMsg(commandSender)) {
            return;
        }

        try {
            AreaForceActivateService.getInstance().forceActivateAreaByLocation(location);
        } catch (NoAreaFoundException e) {
            TranslationUtils.sendExceptionMessage(commandSender, e);
        }
    }

    /**
     * Removes the force activation of the area at the given location.
     *
     * @param commandSender the command sender that executed the command
     * @param location      the location to find an area at
     */
    public static void unforceActivateAreaByLocation(CommandSender commandSender, Location location) {
        if (!Permission.ADMIN.checkPermissionAndSendMsg(commandSender)) {
            return;
        }

        try {
            AreaForceActivateService.getInstance().unforceActivateAreaByLocation(location);
        } catch (NoAreaFoundException e) {
            TranslationUtils.sendExceptionMessage(commandSender, e);
        }
    }

    /**
     * Forces the area at the command sender's location to be activated.
     *
     * @param commandSender the command sender that executed the command
     */
    public static void forceActivateAreaByCommandSenderLocation(CommandSender commandSender) {
        // The permission check happens inside forceActivateAreaByLocation, after the sender's
        // location has been resolved.
        Consumer<Location> action = location -> forceActivateAreaByLocation(commandSender, location);
        execIfCommandSenderHasLocation(commandSender, action);
    }

    /**
     * Removes the force activation of the area at the command sender's location.
     *
     * @param commandSender the command sender that executed the command
     */
    public static void unforceActivateAreaByCommandSenderLocation(CommandSender commandSender) {
        Consumer<Location> action = location -> unforceActivateAreaByLocation(commandSender, location);
        execIfCommandSenderHasLocation(commandSender, action);
    }

    private static void execIfCommandSenderHasLocation(CommandSender commandSender, Consumer<Location> action) {
        // Console senders get an error message. Command blocks use their block's location and
        // entities use their own location. Any other sender type does nothing and gets no message.
        if (commandSender instanceof ConsoleCommandSender || commandSender instanceof RemoteConsoleCommandSender) {
            TranslationUtils.sendTranslatedMessage(commandSender, "errors.command.unavailable_in_console");
        } else if (commandSender instanceof BlockCommandSender blockCommandSender) {
            action.accept(blockCommandSender.getBlock().getLocation());
        } else if (commandSender instanceof Entity entity) {
            action.accept(entity.getLocation());
        }
    }

    private static boolean checkAreaExistsElseSendErrorMessage(CommandSender commandSender, int areaId) {
        try {
            // The result is discarded; only the not-found exception matters here.
            AreaQueryService.getInstance().findUnloadedAreaByAreaId(areaId);
        } catch (NoAreaFoundException e) {
            TranslationUtils.sendExceptionMessage(commandSender, e);
            return true;
        }
        return false;
    }
}
