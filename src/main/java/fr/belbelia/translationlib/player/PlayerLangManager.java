package fr.belbelia.translationlib.player;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.translationlib.player.command.GlobalLanguageCommand;
import fr.belbelia.translationlib.player.command.LocalLanguageCommand;
import fr.belbelia.translationlib.player.json.data.SharedPlayerEntry;
import fr.belbelia.translationlib.player.shared.CapabilitiesFileManager;
import fr.belbelia.translationlib.player.shared.PlayersLangFileManager;
import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.translation.service.LanguageService;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerLangManager {

    private static final Logger log = LoggerFactory.getLogger(PlayerLangManager.class);

    /**
     * Disk mtime and size are checked at most once per 50 ms. An external write may therefore stay
     * invisible for up to that long, or longer when mtime resolution hides it.
     */
    private static final long FRESHNESS_CHECK_THROTTLE_MS = 50L;

    private final JavaPlugin plugin;
    private final PlayersLangFileManager playersLangFileManager;
    private final CapabilitiesFileManager capabilitiesFileManager;
    private final LanguageService languageService;
    private final String pluginName;

    /**
     * Cache of the resolved effective language per player UUID, valid while the
     * backing store is unchanged on disk.
     */
    private final Map<UUID, LanguageEntity> effectiveCache = new ConcurrentHashMap<>();

    // Freshness marker for the shared store, checked before each read and
    // refreshed after each successful write, so changes written by another
    // plugin invalidate the cache.
    private volatile long lastKnownMTime = -1L;
    private volatile long lastKnownSize = -1L;
    private volatile long lastFreshnessCheck = 0L;

    public PlayerLangManager(JavaPlugin plugin, JsonManager jsonManager, LanguageService languageService) {
        this.plugin = plugin;
        this.languageService = languageService;
        this.pluginName = plugin.getName();

        this.playersLangFileManager = new PlayersLangFileManager(plugin, jsonManager);
        this.capabilitiesFileManager = new CapabilitiesFileManager(plugin, jsonManager);

        // Publish the language codes this plugin supports.
        try {
            // A publishing failure is only logged, so the plugin still starts with local language
            // lookups working.
            capabilitiesFileManager.publishCapabilities(supportedCodes());
        } catch (Exception e) {
            log.error("[TranslationLib] [{}] Failed to publish language capabilities: {}", pluginName, e.getMessage(), e);
        }

        // One-shot migration of the legacy lang/_players.json into the shared
        // store, imported per UUID via importLegacySliceIfAbsent.
        try {
            migrateLegacyPlayersFile();
        } catch (Exception e) {
            log.error("[TranslationLib] [{}] Failed to migrate legacy player languages: {}", pluginName, e.getMessage(), e);
        }
    }

    /**
     * Effective language for a player: the preferred language when it has not
     * been applied to this plugin yet and is supported; otherwise this plugin's
     * slice; otherwise the client locale of an online player, then the default
     * language.
     */
    public LanguageEntity getPlayerLang(UUID playerUUID) {
        refreshCacheIfStoreChanged();

        LanguageEntity cached = effectiveCache.get(playerUUID);
        if (cached != null) {
            return cached;
        }

        SharedPlayerEntry entry = playersLangFileManager.readEntry(playerUUID);
        String preferred = entry == null ? null : entry.getPreferred();
        String applied = entry == null ? null : entry.getPluginToAppliedPreferred().get(pluginName);
        String slice = entry == null ? null : entry.getPluginToCode().get(pluginName);

        LanguageEntity effective = null;

        // The preferred language wins only when it differs, case-insensitively, from the one
        // already applied for this plugin. Once applied, the plugin's own slice takes over, so a
        // later local switch is not overridden by the same preference. An unsupported preference
        // is skipped without being marked applied.
        if (preferred != null && !preferred.equalsIgnoreCase(applied)) {
            Optional<LanguageEntity> preferredLang = findSupportedByCode(preferred);
            if (preferredLang.isPresent()) {
                effective = preferredLang.get();
                String code = effective.getLanguageCode();
                persist(() -> playersLangFileManager.applyPreferred(playerUUID, code));
            }
        }

        if (effective == null && slice != null) {
            effective = findSupportedByCode(slice).orElse(null);
        }

        if (effective == null) {
            Player player = Bukkit.getPlayer(playerUUID);
            // An offline player with no usable entry gets the default language. Nothing is cached
            // or persisted, so the locale can be tried once they are online.
            if (player == null) {
                return getDefaultLanguage();
            }

            effective = fromClientLocale(player).orElse(getDefaultLanguage());
            final String code = effective.getLanguageCode();
            // The locale or default choice is saved as this plugin's slice, so later lookups
            // resolve it from the slice.
            persist(() -> playersLangFileManager.writeFallbackSlice(playerUUID, code));
        }
        effectiveCache.put(playerUUID, effective);
        return effective;
    }

    public LanguageEntity getDefaultLanguage() {
        return languageService.getDefaultLanguage();
    }

    /**
     * In-game switch. Writes only this plugin's local slice and leaves the human preference untouched.
     */
    public void setLocalLang(UUID playerUUID, LanguageEntity lang) {
        String code = lang.getLanguageCode();
        // The write runs before the cache update. If the write fails, the cache still holds the
        // new language until the next detected store change clears it.
        persist(() -> playersLangFileManager.writeLocalSlice(playerUUID, code));
        effectiveCache.put(playerUUID, lang);
    }

    /**
     * Cross-plugin preference. Records the human intent and locally selects the
     * requested language when this plugin supports it.
     */
    public void setPreferredLang(UUID playerUUID, String code) {
        // The preference is recorded even when this plugin does not support the code, so other
        // plugins can still apply it.
        persist(() -> playersLangFileManager.writePreferred(playerUUID, code));
        Optional<LanguageEntity> lang = findSupportedByCode(code);
        if (lang.isPresent()) {
            String canonical = lang.get().getLanguageCode();
            // Storing the canonical code as applied stops getPlayerLang from applying the same
            // preference again.
            persist(() -> playersLangFileManager.applyPreferred(playerUUID, canonical));
            effectiveCache.put(playerUUID, lang.get());
        }
    }

    /**
     * Alias of {@link #setLocalLang(UUID, LanguageEntity)}.
     */
    public void setPlayerLang(UUID playerUUID, LanguageEntity lang) {
        setLocalLang(playerUUID, lang);
    }

    public Set<LanguageEntity> getSupportedLanguages() {
        return languageService.findAll();
    }

    /**
     * Resolves a language input (exact code or exact name) against this plugin's
     * supported languages.
     */
    public Optional<LanguageEntity> resolveLanguage(String input) {
        if (input == null) return Optional.empty();
        for (LanguageEntity language : languageService.findAll()) {
            // Codes and names match case-insensitively. The first language in findAll iteration
            // order wins when several match.
            if (input.equalsIgnoreCase(language.getLanguageCode())
                    || (language.getName() != null && input.equalsIgnoreCase(language.getName()))) {
                return Optional.of(language);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the current {@code language code -> plugin names} map of the
     * active plugins, as read from the capabilities store.
     */
    public Map<String, Set<String>> readActiveCapabilities() {
        return capabilitiesFileManager.readActiveCapabilities();
    }

    public LocalLanguageCommand getLocalLanguageCommand() {
        return new LocalLanguageCommand(this);
    }

    public GlobalLanguageCommand getGlobalLanguageCommand() {
        return new GlobalLanguageCommand(this);
    }

    private Optional<LanguageEntity> findSupportedByCode(String code) {
        if (code == null) return Optional.empty();
        for (LanguageEntity language : languageService.findAll()) {
            if (code.equalsIgnoreCase(language.getLanguageCode())) {
                return Optional.of(language);
            }
        }
        return Optional.empty();
    }

    private Set<String> supportedCodes() {
        return languageService.findAll().stream()
                .map(LanguageEntity::getLanguageCode)
                .collect(Collectors.toSet());
    }

    /**
     * Last-resort resolution from the client locale (e.g. {@code fr_FR}),
     * matched by its language part.
     */
    private Optional<LanguageEntity> fromClientLocale(Player player) {
        String[] localeSplit = player.getLocale().split("_");
        // A locale without "_" (for example "fr") is not matched at all. Only the part before the
        // first "_" is compared with the language codes.
        if (localeSplit.length >= 2) {
            Optional<LanguageEntity> byLanguage = findSupportedByCode(localeSplit[0]);
            if (byLanguage.isPresent()) return byLanguage;
        }
        return Optional.empty();
    }

    /**
     * Imports the legacy {@code lang/_players.json} into the shared store,
     * one UUID at a time and only where this plugin has no slice yet. The
     * legacy file is then deleted so the import runs once.
     */
    private void migrateLegacyPlayersFile() throws Exception {
        File legacyFile = new File(
                plugin.getDataFolder(),
                "lang" + File.separator + "_players.json");

        if (!legacyFile.exists() || !legacyFile.isFile()) return;

        try (Reader reader = Files.newBufferedReader(legacyFile.toPath(), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root != null && root.isJsonObject()) {
                for (Map.Entry<String, JsonElement> playerEntry : root.getAsJsonObject().entrySet()) {
                    try {
                        UUID uuid = UUID.fromString(playerEntry.getKey());
                        JsonElement valueElem = playerEntry.getValue();
                        if (valueElem == null || !valueElem.isJsonObject()) continue;
                        JsonElement codeElem = valueElem.getAsJsonObject().get("languageCode");
                        if (codeElem == null || codeElem.isJsonNull()) continue;
                        findSupportedByCode(codeElem.getAsString())
                                .ifPresent(language -> playersLangFileManager.importLegacySliceIfAbsent(
                                        uuid, language.getLanguageCode()));
                    } catch (Exception ignored) {
                        // Skip malformed legacy entries.
                    }
                }
            }
        }

        // Deleted even when the content was not a JSON object or every entry was skipped, so the
        // migration runs once whatever its outcome. A parse error throws before this line and
        // keeps the file.
        Files.deleteIfExists(legacyFile.toPath());
        log.info("[TranslationLib] [{}] Migrated legacy player languages from '{}' into the shared store.",
                pluginName, legacyFile.getAbsolutePath());
    }

    private void persist(Runnable write) {
        try {
            write.run();
            // Refresh the marker after our own write so the next call
            // doesn't see our write as "an external change".
            lastKnownMTime = playersLangFileManager.currentMTime();
            lastKnownSize = playersLangFileManager.currentSize();
            lastFreshnessCheck = System.currentTimeMillis();
        } catch (Exception e) {
            log.error("[TranslationLib] [{}] Failed to persist player language data: {}", pluginName, e.getMessage(), e);
        }
    }

    /**
     * Throttled mtime+size check of the store: the cache is cleared when the
     * store changed since the last known state.
     */
    private void refreshCacheIfStoreChanged() {
        long now = System.currentTimeMillis();
        if (now - lastFreshnessCheck < FRESHNESS_CHECK_THROTTLE_MS) return;
        lastFreshnessCheck = now;

        long currentMTime = playersLangFileManager.currentMTime();
        long currentSize = playersLangFileManager.currentSize();
        // Either a changed mtime or a changed size counts as a change. The whole cache is dropped,
        // not just the entries that changed.
        if (currentMTime != lastKnownMTime || currentSize != lastKnownSize) {
            lastKnownMTime = currentMTime;
            lastKnownSize = currentSize;
            effectiveCache.clear();
        }
    }

}
