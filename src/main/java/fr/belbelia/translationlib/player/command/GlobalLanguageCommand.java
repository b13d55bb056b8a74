package fr.belbelia.translationlib.player.command;

import fr.belbelia.translationlib.player.PlayerLangManager;
import fr.belbelia.translationlib.translation.entity.LanguageEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * In-game command that switches a player's global preferred language.
 *
 * <p>It resolves the requested code against the <b>union of codes declared by enabled plugins</b>
 * (case-insensitive), then against this plugin's locally registered languages. The new preference is
 * handed to {@link PlayerLangManager#setPreferredLang}, and the player is told which enabled plugins
 * do not support the chosen code.</p>
 */
public class GlobalLanguageCommand implements CommandExecutor, TabCompleter {

	private final PlayerLangManager playerLangManager;

	public GlobalLanguageCommand(PlayerLangManager playerLangManager) {
		this.playerLangManager = playerLangManager;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player player)) {
			sender.sendMessage("Only a player can use this command.");
			return true;
		}
		if (args.length < 1) {
			player.sendMessage("Usage: /" + label + " <language>");
			return true;
		}
		// Read once and reused for both resolution and the unsupported-plugin report, so both see
		// the same snapshot of enabled plugins.
		Map<String, Set<String>> active = playerLangManager.readActiveCapabilities();
		String code = resolveCode(args[0], active);
		if (code == null) {
			player.sendMessage("Unknown language: " + args[0]);
			return true;
		}
		// The preference is stored even when some enabled plugins lack the code; those plugins are
		// only listed to the player afterwards.
		playerLangManager.setPreferredLang(player.getUniqueId(), code);
		player.sendMessage("Preferred language set to " + code + ".");

		List<String> missing = new ArrayList<>();
		for (Map.Entry<String, Set<String>> entry : active.entrySet()) {
			// Case-insensitive so a plugin declaring "EN" still counts as supporting a resolved
			// "en".
			if (!containsIgnoreCase(entry.getValue(), code)) {
				missing.add(entry.getKey());
			}
		}
		if (!missing.isEmpty()) {
			player.sendMessage("These plugins do not support '" + code + "' and keep their previous language: "
					+ String.join(", ", missing));
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		List<String> suggestions = new ArrayList<>();
		// Suggestions are offered for the first argument only; any other position gets an empty
		// list.
		if (args.length != 1) {
			return suggestions;
		}
		String prefix = args[0].toLowerCase();
		for (String code : unionCodes(playerLangManager.readActiveCapabilities())) {
			if (code.toLowerCase().startsWith(prefix)) {
				suggestions.add(code);
			}
		}
		return suggestions;
	}

	/**
	 * Resolves a user-typed language to a canonical code. Matches the union of active declared codes
	 * case-insensitively (so the player can type any case), then the locally registered languages.
	 */
	private String resolveCode(String input, Map<String, Set<String>> active) {
		// Declared codes win over local languages, and the declared spelling is returned, so
		// typing "EN" yields whatever case a plugin declared. With duplicates differing only in
		// case, the first in union order wins.
		for (String code : unionCodes(active)) {
			if (code.equalsIgnoreCase(input)) {
				return code;
			}
		}
		Optional<LanguageEntity> local = playerLangManager.resolveLanguage(input);
		// Returns null when neither source matches, which onCommand reports as an unknown
		// language.
		return local.map(LanguageEntity::getLanguageCode).orElse(null);
	}

	private static Set<String> unionCodes(Map<String, Set<String>> active) {
		// Insertion-ordered so suggestions and resolution follow the order codes were first seen;
		// exact duplicates across plugins collapse, case variants do not.
		Set<String> union = new LinkedHashSet<>();
		for (Set<String> codes : active.values()) {
			union.addAll(codes);
		}
		return union;
	}

	private static boolean containsIgnoreCase(Set<String> codes, String code) {
		for (String candidate : codes) {
			if (candidate.equalsIgnoreCase(code)) {
				return true;
			}
		}
		return false;
	}
}
