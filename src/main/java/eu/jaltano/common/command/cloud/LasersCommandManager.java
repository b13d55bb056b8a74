package eu.jaltano.common.command.cloud;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.lib.cloud.bukkit.BukkitCommandManager;
import eu.jaltano.lib.cloud.execution.ExecutionCoordinator;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;

import org.bukkit.command.CommandSender;

/**
 * Holds the plugin's cloud command manager, which every {@link CommandRegistrar} registers its
 * commands into. Commands run on the thread that dispatched them.
 */
public class LasersCommandManager {

    private final LegacyPaperCommandManager<CommandSender> manager;

    /**
     * Builds the cloud command manager for the plugin.
     *
     * @param plugin the plugin owning the commands
     * @throws IllegalStateException if cloud cannot hook into the server's command map
     */
    public LasersCommandManager(JaltaNoPlugin plugin) {
        // createNative registers into the server's own command map; the simple coordinator runs
        // each command on the thread that dispatched it.
        try {
            this.manager = LegacyPaperCommandManager.createNative(plugin, ExecutionCoordinator.simpleCoordinator());
        } catch (BukkitCommandManager.InitializationException e) {
            // Rethrown unchecked, so plugin start-up fails here and callers need not declare the
            // checked exception.
            throw new IllegalStateException("Could not initialize the command manager", e);
        }
    }

    /**
     * Lets a registrar add its commands.
     *
     * @param registrar the registrar
     */
    public void register(CommandRegistrar registrar) {
        registrar.register(this);
    }

    /**
     * @return the cloud command manager
     */
    public LegacyPaperCommandManager<CommandSender> get() {
        return manager;
    }
}
