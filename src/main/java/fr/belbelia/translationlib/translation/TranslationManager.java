/*
 * Sends localized messages to players and command senders. A player's language is read from
 * PlayerLangManager by UUID, the text comes from TranslationService.getTranslationOrDefault with
 * the given format arguments, and the result goes to the Player or CommandSender. Language lookups
 * and the default language are passed straight to LanguageService. Each overload without arguments
 * funnels into a varargs overload, so formatting and fallback happen in one place.
 */
package fr.belbelia.translationlib.translation;

import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.translationlib.player.PlayerLangManager;
import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.translation.entity.TranslationEntity;
import fr.belbelia.translationlib.translation.service.LanguageService;
import fr.belbelia.translationlib.translation.service.TranslationService;

import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TranslationManager {

    private final PlayerLangManager playerLangManager;
    private final TranslationService translationService;
    private final LanguageService languageService;

    public TranslationManager(
            JavaPlugin plugin, JsonManager jsonManager, LanguageService languageService,
            TranslationService translationService, PlayerLangManager playerLangManager
    ) {
        this.playerLangManager = playerLangManager;
        this.languageService = languageService;
        this.translationService = translationService;
    }

    public void sendMessage(Player player, String code) {
        // The explicit empty array selects the varargs overload; calling sendMessage(player, code)
        // here would resolve to this same method and recurse forever.
        sendMessage(player, code, new Object[]{});
    }

    public void sendMessage(Player player, String code, Object... args) {
        sendMessage(player, playerLangManager.getPlayerLang(player.getUniqueId()), code, args);
    }

    public void sendMessage(Player player, LanguageEntity lang, String code) {
        sendMessage(player, lang, code, new Object[]{});
    }

    /**
     * A Player is also a CommandSender, but for Player arguments Java picks this more specific
     * overload over the CommandSender one below.
     */
    public void sendMessage(Player player, LanguageEntity lang, String code, Object... args) {
        player.sendMessage(getTranslation(lang, code, args));
    }

    public void sendMessage(CommandSender sender, LanguageEntity lang, String code) {
        sendMessage(sender, lang, code, new Object[]{});
    }

    public void sendMessage(CommandSender sender, LanguageEntity lang, String code, Object... args) {
        sender.sendMessage(getTranslation(lang, code, args));
    }

    public String getTranslation(LanguageEntity lang, String code) {
        return getTranslation(lang, code, new Object[]{});
    }

    public String getTranslation(Player player, String code) {
        return getTranslation(player, code, new Object[]{});
    }

    public String getTranslation(LanguageEntity lang, String code, Object... args) {
        return translationService.getTranslationOrDefault(lang, code, args);
    }

    public String getTranslation(Player player, String code, Object... args) {
        // The language is looked up afresh on every call, so a change made through
        // PlayerLangManager shows on the next message.
        return getTranslation(playerLangManager.getPlayerLang(player.getUniqueId()), code, args);
    }

    public LanguageEntity getDefaultLang() {
        return languageService.getDefaultLanguage();
    }

    public LanguageEntity getLang(String languageCode) {
        // Returns null rather than an empty Optional when no language matches the code, so callers
        // must check for null.
        return languageService.getLanguageFromCode(languageCode).orElse(null);
    }

    public Set<LanguageEntity> getAllLang() {
        return languageService.findAll();
    }

    public Set<TranslationEntity> getAllTranslations(String code, Object... args) {
        return translationService.getTranslations(code);
    }

    public void setDefaultLang(LanguageEntity lang) {
        languageService.setDefaultLanguage(lang);
    }
}
