package eu.jaltano.common.command.cloud;

/**
 * Adds a group of commands to the plugin's command manager.
 */
public interface CommandRegistrar {

    /**
     * Registers this group's commands.
     *
     * @param manager the plugin's command manager
     */
    void register(LasersCommandManager manager);
}
