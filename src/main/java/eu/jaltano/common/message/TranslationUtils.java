package eu.jaltano.common.message;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.exception.AbstractLasersException;

import fr.belbelia.translationlib.translation.TranslationManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Translates message keys through the plugin's translation library: players get their own
 * language, any other sender (the console, a command block) the default one.
 */
public final class TranslationUtils {

    private TranslationUtils() {
    }

    /**
     * @param code a translation key
     * @return its text in the default language
     */
    public static String getTranslation(String code) {
        TranslationManager translationManager = JaltaNoPlugin.getInstance().getTranslationManager();
        // No values are passed here, so this overload only suits keys without parameters.
        return translationManager.getTranslation(translationManager.getDefaultLang(), code);
    }

    /**
     * @param sender who will read the text
     * @param code   a translation key
     * @param args   the values put into the text
     * @return the text in the sender's language
     */
    public static String getTranslation(CommandSender sender, String code, Object... args) {
        TranslationManager translationManager = JaltaNoPlugin.getInstance().getTranslationManager();
        // Only a player gets a language of their own; every other sender reads the default
        // language.
        if (sender instanceof Player player) {
            return translationManager.getTranslation(player, code, args);
        }
        return translationManager.getTranslation(translationManager.getDefaultLang(), code, args);
    }

    /**
     * Sends the translated text of a key to a sender.
     */
    public static void sendTranslatedMessage(CommandSender sender, String code, Object... args) {
        sender.sendMessage(getTranslation(sender, code, args));
    }

    /**
     * Sends the translated message of an exception to a sender.
     */
    public static void sendExceptionMessage(CommandSender sender, AbstractLasersException exception) {
        // The key and its values come from the exception.
        sendTranslatedMessage(sender, exception.getCode(), exception.getParams());
    }

    /**
     * Writes the message of an exception, in the default language, to the plugin's log when no
     * sender is there to read it.
     */
    public static void sendExceptionMessage(AbstractLasersException exception) {
        TranslationManager translationManager = JaltaNoPlugin.getInstance().getTranslationManager();
        // The message is logged at WARNING, so it is dropped only when the log level is above
        // WARNING or OFF.
        String message = translationManager.getTranslation(translationManager.getDefaultLang(), exception.getCode(), exception.getParams());
        // The text is passed with no parameters, so the logger does not run it through
        // MessageFormat again.
        JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(message);
    }
}
