package fr.belbelia.translationlib.player.command;

import fr.belbelia.translationlib.player.PlayerLangManager;
import fr.belbelia.translationlib.translation.entity.LanguageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * In-game command that switches a player's language for this plugin only.
 *
 * <p>The argument is resolved against this plugin's languages (code or name, case-insensitive) and
 * handed to {@link PlayerLangManager#setLocalLang}; the cross-plugin preferred language is left
 * untouched.</p>
 */
public class LocalLanguageCommand implements CommandExecutor, TabCompleter {

	private final PlayerLangManager playerLangManager;

	/**
	 * @param playerLangManager the player languages of this plugin
	 */
	public LocalLanguageCommand(PlayerLangManager playerLangManager) {
		this.playerLangManager = playerLangManager;
	}

	/**
	 * {@code /<label> <language>}: sets the sender's language for this plugin. Players only.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// This check comes before the argument checks because the language is stored against a
		// player's UUID.
		if (!(sender instanceof Player player)) {
			sender.sendMessage("Only a player can use this command.");
			return true;
		}
		// Only the first argument is used, and any others are ignored.
		if (args.length < 1) {
			player.sendMessage("Usage: /" + label + " <language>");
			return true;
		}
		// Every branch returns true after sending its own message, so Bukkit does not also show
		// the command's usage.
		Optional<LanguageEntity> language = playerLangManager.resolveLanguage(args[0]);
		if (language.isEmpty()) {
			player.sendMessage("Unknown language: " + args[0]);
			return true;
		}
		playerLangManager.setLocalLang(player.getUniqueId(), language.get());
		// The echoed code is that of the resolved language, which can differ from the typed
		// argument, for example when a name was given.
		player.sendMessage("Language set to " + language.get().getLanguageCode() + ".");
		return true;
	}

	/**
	 * Suggests this plugin's language codes that start with the first argument.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		List<String> suggestions = new ArrayList<>();
		// Only the first argument is completed. Any other position gets an empty list.
		if (args.length != 1) {
			return suggestions;
		}
		// Both sides are lower-cased, so matching ignores case, but each suggestion keeps the
		// code's own casing. An empty argument matches every language.
		String prefix = args[0].toLowerCase();
		for (LanguageEntity language : playerLangManager.getSupportedLanguages()) {
			if (language.getLanguageCode().toLowerCase().startsWith(prefix)) {
				suggestions.add(language.getLanguageCode());
			}
		}
		return suggestions;
	}
}
