/*
 * Builds five subcommands under /jaltano component and sends each to a handler that acts on one
 * component found by its location. Every handler starts with findComponent, which has already told
 * the sender when nothing was found, so the work runs only inside ifPresent. Each handler then
 * checks with a pattern match that the component has the needed type, answers with the shared
 * unsupported message if not, and otherwise makes the change and replies with a translated message
 * that names what was done.
 */
package eu.jaltano.component.command;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.service.ComponentReferenceCleanupService;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.lib.cloud.bukkit.parser.location.LocationParser;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.EnumParser;
import eu.jaltano.lib.cloud.parser.standard.IntegerParser;
import eu.jaltano.player.LEPlayers;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registers the commands acting on the component standing on a block, through /jaltano component:
 * turning it, placing or removing its mirror, setting a sphere's gravity strength and deleting it.
 * Changes made by a command are saved and followed by the component's syncs.
 */
public final class ComponentCommandRegistrar implements CommandRegistrar {

    /**
     * Every subcommand needs the lasers.edit permission and names the component by its block.
     */
    @Override
    public void register(final LasersCommandManager wrapper) {
        // The wrapper hands out the underlying cloud manager. Each builder below starts again from
        // the "jaltano" root and adds its own literal path, so the five commands share the
        // "component" prefix without sharing a builder.
        final LegacyPaperCommandManager<CommandSender> manager = wrapper.get();

        // /jaltano component rotate <location> <direction>
        manager.command(manager.commandBuilder("jaltano")
                .literal("component")
                .literal("rotate")
                .permission("lasers.edit")
                .required("location", LocationParser.locationParser())
                .required("direction", EnumParser.enumParser(RotationType.class))
                .handler(this::handleRotate));

        // /jaltano component mirror place <location> <color>
        manager.command(manager.commandBuilder("jaltano")
                .literal("component")
                .literal("mirror")
                .literal("place")
                .permission("lasers.edit")
                .required("location", LocationParser.locationParser())
                .required("color", EnumParser.enumParser(LasersColor.class))
                .handler(this::handleMirrorPlace));

        // /jaltano component mirror remove <location>
        manager.command(manager.commandBuilder("jaltano")
                .literal("component")
                .literal("mirror")
                .literal("remove")
                .permission("lasers.edit")
                .required("location", LocationParser.locationParser())
                .handler(this::handleMirrorRemove));

        // /jaltano component strength <location> <strength>
        manager.command(manager.commandBuilder("jaltano")
                .literal("component")
                .literal("strength")
                .permission("lasers.edit")
                .required("location", LocationParser.locationParser())
                .required("strength", IntegerParser.integerParser())
                .handler(this::handleStrength));

        // /jaltano component delete <location>
        manager.command(manager.commandBuilder("jaltano")
                .literal("component")
                .literal("delete")
                .permission("lasers.edit")
                .required("location", LocationParser.locationParser())
                .handler(this::handleDelete));
    }

    // ========== HANDLERS =====================================================

    private void handleRotate(final CommandContext<CommandSender> ctx) {
        // The enum parser has already turned the argument into a RotationType constant, and cloud
        // stops the command on a parse failure, so the value is never a raw string here.
        final RotationType direction = ctx.get("direction");
        findComponent(ctx).ifPresent(component -> {
            if (!(component instanceof IRotatableComponent rotatable)) {
                sendUnsupported(ctx.sender(), component);
                return;
            }
            // The command passes ActionCause.COMMAND, which marks this rotation as made by a
            // command.
            rotatable.rotate(direction, true, ActionCause.COMMAND);
            // The reply names the component type and the direction by their enum names, for
            // example ROTATE on a rotatable type with LEFT.
            TranslationUtils.sendTranslatedMessage(ctx.sender(), "component.commands.rotate.success",
                    component.getComponentType().name(), direction.name());
        });
    }

    private void handleMirrorPlace(final CommandContext<CommandSender> ctx) {
        final LasersColor color = ctx.get("color");
        findComponent(ctx).ifPresent(component -> {
            if (!(component instanceof IMirrorContainer container)) {
                sendUnsupported(ctx.sender(), component);
                return;
            }
            try {
                // placeMirror reports by its boolean whether a mirror was placed: true gives the
                // success reply with the colour name, false the already-present reply.
                if (container.placeMirror(color, true, null, ActionCause.COMMAND)) {
                    TranslationUtils.sendTranslatedMessage(ctx.sender(), "component.commands.mirror.place.success", color.name());
                } else {
                    TranslationUtils.sendTranslatedMessage(ctx.sender(), "component.commands.mirror.place.already-present");
                }
            } catch (ColorNotSupportedException ex) {
                // The component may refuse the chosen colour. This is the only handler that
                // catches ColorNotSupportedException, and it turns the exception into a message
                // for the sender instead of letting it escape the command.
                TranslationUtils.sendExceptionMessage(ctx.sender(), ex);
            }
        });
    }

    private void handleMirrorRemove(final CommandContext<CommandSender> ctx) {
        findComponent(ctx).ifPresent(component -> {
            if (!(component instanceof IMirrorContainer container)) {
                sendUnsupported(ctx.sender(), component);
                return;
            }
            // removeMirror answers the same way as placeMirror: false means there was no mirror to
            // take out, and the sender gets the none-present reply.
            if (container.removeMirror(true, null, ActionCause.COMMAND)) {
                TranslationUtils.sendTranslatedMessage(ctx.sender(), "component.commands.mirror.remove.success");
            } else {
                TranslationUtils.sendTranslatedMessage(ctx.sender(), "component.commands.mirror.remove.none-present");
            }
        });
    }

    private void handleStrength(final CommandContext<CommandSender> ctx) {
        // IntegerParser supplies an int, and cloud rejects a non-numeric argument before this line
        // is reached.
        final int strength = ctx.get("strength");
        findComponent(ctx).ifPresent(component -> {
            if (!(component instanceof GravitationalSphere sphere)) {
                sendUnsupported(ctx.sender(), component);
                return;
            }
            sphere.setGravityStrength(strength, true, ActionCause.COMMAND);
            // The strength is read back from the sphere after the call, so the reply shows the
            // value the sphere now holds rather than the number that was typed.
            TranslationUtils.sendTranslatedMessage(ctx.sender(), "component.commands.strength.success", sphere.getGravityStrength());
        });
    }

    /**
     * Removes the component from its area; the components that referred to it forget it, and a
     * player sender is told which ones.
     */
    private void handleDelete(final CommandContext<CommandSender> ctx) {
        findComponent(ctx).ifPresent(component -> {
            // Only a Player sender is passed on. A console or other sender becomes null, and the
            // cleanup service is told there is no one to inform.
            final Player player = ctx.sender() instanceof Player p ? p : null;
            // Steps run in a fixed order: references are cleaned first, then the area drops the
            // component, then the player registry hears of the deletion.
            ComponentReferenceCleanupService.getInstance().cleanReferencesOnDeletion(component, player);
            component.getArea().removeComponent(component);
            LEPlayers.getInstance().onComponentDeleted(component);
            // The type and id come from the local reference, which still works after the area has
            // removed the component.
            TranslationUtils.sendTranslatedMessage(ctx.sender(), "component.commands.delete.success",
                    component.getComponentType().name(), component.getComponentId());
        });
    }

    // ========== HELPERS ======================================================

    /**
     * Finds the component on the block of the "location" argument, telling the sender when there
     * is none.
     */
    private Optional<IComponent> findComponent(final CommandContext<CommandSender> ctx) {
        final Location location = ctx.get("location");
        // Optional.map turns a null from getComponentFromLocation into an empty result. An empty
        // result therefore covers both an area that contains no component there and a location
        // that lies in no area.
        final Optional<IComponent> component = AreaQueryService.getInstance().findAndLoadAreaByLocation(location)
                .map((Area area) -> area.getComponentFromLocation(location));
        if (component.isEmpty()) {
            // The not-found reply gives the block coordinates. A location such as 10.7, 64, -3.2
            // is reported as 10, 64, -4.
            TranslationUtils.sendTranslatedMessage(ctx.sender(), "component.commands.none-found",
                    location.getBlockX(), location.getBlockY(), location.getBlockZ());
        }
        return component;
    }

    /**
     * Shared reply for a command that does not apply to the component's type, naming that type so
     * the sender can see which component was hit.
     */
    private void sendUnsupported(final CommandSender sender, final IComponent component) {
        TranslationUtils.sendTranslatedMessage(sender, "component.commands.unsupported", component.getComponentType().name());
    }
}
