/*
 * Base class for the plugin's commands built on the command library. Subclasses implement execute,
 * and the final process wrapper runs it, turning plugin exceptions into translated messages for
 * the sender and logging unexpected runtime errors. Each command also keeps a translation code
 * that serves as its localized description.
 */
package eu.jaltano.common.command;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;

import fr.belbelia.commandlib.Command;
import fr.belbelia.commandlib.Commands;

import org.bukkit.command.CommandSender;

public abstract class LasersCommand<E extends CommandSender> extends Command<E> {

    private final String descriptionTranslationCode;

    protected LasersCommand(Class<E> expectedExecutorClass, String name, String descriptionTranslationCode, String... aliases) {
        super(expectedExecutorClass, name, aliases);
        this.descriptionTranslationCode = descriptionTranslationCode;
    }

    protected LasersCommand(Class<E> expectedExecutorClass, String name, String descriptionTranslationCode) {
        super(expectedExecutorClass, name);
        this.descriptionTranslationCode = descriptionTranslationCode;
    }

    /**
     * Subclasses may throw AbstractLasersException to report an expected failure, which process
     * catches and shows to the sender.
     */
    protected abstract boolean execute(Commands commands, E sender, String... args) throws AbstractLasersException;

    @Override
    protected final boolean process(Commands commands, E player, String... args) {
        try {
            return this.execute(commands, player, args);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player, e);
            return false;
        } catch (RuntimeException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Error while executing command " + descriptionTranslationCode, e);
            player.sendMessage(TranslationUtils.getTranslation(player, descriptionTranslationCode));
            return false;
        }
    }

    /**
     * Final so that every subclass's description comes from its translation code, translated for
     * each sender.
     */
    @Override
    protected final String description(E player) {
        return TranslationUtils.getTranslation(player, descriptionTranslationCode);
    }
}
