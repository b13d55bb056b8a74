/*
 * Per-plugin entry point that builds and holds the translation and player-language managers.
 * getInstance looks in a static map keyed by plugin name, and on first access create builds an
 * instance. Its constructor registers the Gson adapters on a new JsonManager, enables it, then
 * runs load, which wires repositories, mappers and services, loads the translation files and
 * creates PlayerLangManager before TranslationManager, which receives it. Options stay fixed after
 * construction, and reload reruns load with the same options and JsonManager. onDisable removes
 * the map entry so that the next getInstance builds a new instance.
 */
package fr.belbelia.translationlib;

import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.translationlib.player.PlayerLangManager;
import fr.belbelia.translationlib.player.command.GlobalLanguageCommand;
import fr.belbelia.translationlib.player.command.LocalLanguageCommand;
import fr.belbelia.translationlib.player.json.data.CapabilitiesData;
import fr.belbelia.translationlib.player.json.data.SharedPlayerLangData;
import fr.belbelia.translationlib.player.json.serializer.CapabilitiesDataSerializer;
import fr.belbelia.translationlib.player.json.serializer.SharedPlayerLangDataSerializer;
import fr.belbelia.translationlib.translation.TranslationManager;
import fr.belbelia.translationlib.translation.json.TranslationsFilesManager;
import fr.belbelia.translationlib.translation.json.data.DevLanguageFile;
import fr.belbelia.translationlib.translation.json.data.DevTranslation;
import fr.belbelia.translationlib.translation.json.data.Language;
import fr.belbelia.translationlib.translation.json.data.UserLanguageFile;
import fr.belbelia.translationlib.translation.json.data.UserTranslation;
import fr.belbelia.translationlib.translation.json.serializer.DevLanguageFileSerializer;
import fr.belbelia.translationlib.translation.json.serializer.DevTranslationSerializer;
import fr.belbelia.translationlib.translation.json.serializer.LanguageSerializer;
import fr.belbelia.translationlib.translation.json.serializer.UserLanguageFileSerializer;
import fr.belbelia.translationlib.translation.json.serializer.UserTranslationSerializer;
import fr.belbelia.translationlib.translation.mapper.LanguageMapper;
import fr.belbelia.translationlib.translation.mapper.SourceFileRelativePathMapper;
import fr.belbelia.translationlib.translation.mapper.TranslationMapper;
import fr.belbelia.translationlib.translation.repository.LanguageRepository;
import fr.belbelia.translationlib.translation.repository.SourceFileRelativePathRepository;
import fr.belbelia.translationlib.translation.repository.TranslationRepository;
import fr.belbelia.translationlib.translation.service.LanguageService;
import fr.belbelia.translationlib.translation.service.SourceFileRelativePathService;
import fr.belbelia.translationlib.translation.service.TranslationLoadingService;
import fr.belbelia.translationlib.translation.service.TranslationService;

import java.util.HashMap;

import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationLib {

    private static final Logger log = LoggerFactory.getLogger(TranslationLib.class);

    /**
     * One TranslationLib instance per plugin, keyed by plugin name.
     */
    private static final HashMap<String, TranslationLib> libsPerPlugin = new HashMap<>();

    private final JavaPlugin plugin;
    /**
     * The configuration frozen at construction time. Every call to
     * {@link #getInstance(JavaPlugin, TranslationLibOptions)} must pass an
     * equal set of options afterwards, so a plugin cannot silently re-configure
     * an already running instance by requesting it later with other options.
     */
    private final TranslationLibOptions options;
    /**
     * Created once per instance and kept across reloads; every load passes it to the file manager
     * and both managers.
     */
    private final JsonManager jsonManager;

    /**
     * Not final because each load replaces both managers; a reference fetched before a reload
     * keeps pointing to the old instance.
     */
    private TranslationManager translationManager;
    private PlayerLangManager playerLangManager;

    /**
     * Only reached through create, inside computeIfAbsent, so an instance is registered only if
     * this constructor returns normally.
     */
    private TranslationLib(JavaPlugin plugin, TranslationLibOptions options) {
        this.plugin = plugin;
        this.options = options;

        this.jsonManager = new JsonManager();
        // Adapters are added before enable, and both happen before load, which reads JSON through
        // this manager.
        addAdapters(jsonManager);
        jsonManager.enable();

        // A failure while loading propagates out of the constructor, and create then handles it.
        load();
    }

    /**
     * Returns the plugin's TranslationLib instance, creating it with the default
     * {@link TranslationLibOptions} if needed.
     */
    public static TranslationLib getInstance(JavaPlugin plugin) {
        // Unlike the two-argument variant, this never compares options: an existing instance is
        // returned whatever it was created with, and defaults apply only when none exists.
        TranslationLib translationLib = libsPerPlugin.get(plugin.getName());
        if (translationLib != null) {
            return translationLib;
        }
        return create(plugin, TranslationLibOptions.defaults());
    }

    /**
     * Returns the plugin's TranslationLib instance, creating it with the given
     * options on first access. The options must be stable for a given plugin: a
     * later call with different options fails with an {@link IllegalStateException}
     * rather than silently re-configuring the running instance.
     */
    public static TranslationLib getInstance(JavaPlugin plugin, TranslationLibOptions options) {
        // Checked before the lookup, so null is rejected even when an instance already exists.
        if (options == null) {
            throw new IllegalArgumentException(String.format(
                    "[TranslationLib] [%s] TranslationLibOptions must not be null. " +
                    "Use TranslationLibOptions.defaults() instead.", plugin.getName()));
        }

        TranslationLib translationLib = libsPerPlugin.get(plugin.getName());

        if (translationLib != null) {
            // equals compares only deleteObsoleteUserTranslations; an instance created with
            // defaults (false) and then requested with that flag set to true makes this throw.
            if (!translationLib.options.equals(options)) {
                throw new IllegalStateException(String.format(
                        "[TranslationLib] [%s] TranslationLib was already initialized with %s " +
                        "but getInstance was called again with %s. The library must be " +
                        "configured consistently for a given plugin: pass the same " +
                        "TranslationLibOptions everywhere, or use the no-arg " +
                        "getInstance(plugin) accessor to fetch the existing instance.",
                        plugin.getName(), translationLib.options, options));
            }
            return translationLib;
        }

        return create(plugin, options);
    }

    /**
     * Any exception from construction is rethrown as an IllegalStateException, unchanged if it
     * already is one, otherwise wrapped with its message and cause.
     */
    private static TranslationLib create(JavaPlugin plugin, TranslationLibOptions options) {
        String pluginName = plugin.getName();

        try {
            return libsPerPlugin.computeIfAbsent(pluginName,
                    name -> new TranslationLib(plugin, options));
        } catch (Exception e) {
            // Do not leave a half-built instance registered: a retry must
            // start from a clean state.
            libsPerPlugin.remove(pluginName);
            log.error("[TranslationLib] Failed to initialize TranslationLib for plugin '{}'. See details below.", pluginName);
            if (e instanceof IllegalStateException) {
                throw e;
            }
            throw new IllegalStateException(String.format(
                    "[TranslationLib] Failed to initialize TranslationLib for plugin '%s'. Cause: %s",
                    pluginName, e.getMessage()), e);
        }
    }

    /**
     * Unregisters this instance for its plugin, so that a later
     * {@link #getInstance(JavaPlugin)} creates a new one.
     */
    public void onDisable() {
        // Removes whatever instance is registered under the plugin's name, not only this one.
        libsPerPlugin.remove(plugin.getName());
    }

    /**
     * Rebuilds the repositories and managers, reading again all translations.
     */
    public void reload() {
        // Builds new repositories and managers, so the old PlayerLangManager's cache goes with it,
        // and the new one publishes capabilities and checks for the legacy players file again.
        load();
    }

    /**
     * Every call starts from empty repositories, so nothing from an earlier load survives.
     */
    private void load() {
        // Translation loading
        TranslationsFilesManager translationsFilesManager = new TranslationsFilesManager(plugin, jsonManager);

        // The translation and language repositories are shared: loading fills them, and
        // SourceFileRelativePathService, LanguageService and TranslationService read them through
        // these same objects.
        TranslationRepository translationRepository = new TranslationRepository();
        LanguageRepository languageRepository = new LanguageRepository();
        SourceFileRelativePathRepository sourceFileRelativePathRepository = new SourceFileRelativePathRepository();

        // Mappers
        LanguageMapper languageMapper = new LanguageMapper();
        SourceFileRelativePathMapper sourceFileRelativePathMapper = new SourceFileRelativePathMapper();
        TranslationMapper translationMapper = new TranslationMapper(languageMapper);

        // Services
        LanguageService languageService =
                new LanguageService(languageRepository, languageMapper);
        SourceFileRelativePathService sourceFileRelativePathService =
                new SourceFileRelativePathService(
                        sourceFileRelativePathRepository,
                        translationRepository,
                        sourceFileRelativePathMapper,
                        languageService
                );
        // The only place the frozen options reach the loading logic.
        TranslationLoadingService translationLoadingService =
                new TranslationLoadingService(
                        plugin,
                        translationRepository,
                        languageRepository,
                        translationMapper,
                        sourceFileRelativePathService,
                        translationsFilesManager,
                        options.isDeleteObsoleteUserTranslations()
                );
        TranslationService translationService =
                new TranslationService(
                        translationRepository,
                        languageRepository
                );

        // Translations are loaded before the managers exist, because PlayerLangManager's
        // constructor already calls languageService.findAll() to publish the supported codes.
        translationLoadingService.load();

        // Built first because TranslationManager takes it as a constructor argument.
        playerLangManager = new PlayerLangManager(plugin, jsonManager, languageService);
        translationManager =
                new TranslationManager(plugin, jsonManager, languageService, translationService, playerLangManager);
    }

    /**
     * Allows developers to get the TranslationManager
     *
     * @return the TranslationManager
     */
    public TranslationManager getTranslationManager() {
        // Returns the manager from the latest load; callers should fetch it again after a reload.
        return translationManager;
    }

    /**
     * Allows developers to get the PlayerLangManager
     *
     * @return the PlayerLangManager
     */
    public PlayerLangManager getPlayerLangManager() {
        return playerLangManager;
    }

    /**
     * Returns a new {@link LocalLanguageCommand} bound to this instance's player languages.
     */
    public LocalLanguageCommand getLocalLanguageCommand() {
        // Each call creates a new command object bound to the current PlayerLangManager.
        return playerLangManager.getLocalLanguageCommand();
    }

    /**
     * Returns a new {@link GlobalLanguageCommand} bound to this instance's player languages.
     */
    public GlobalLanguageCommand getGlobalLanguageCommand() {
        return playerLangManager.getGlobalLanguageCommand();
    }

    /**
     * Called by the constructor on this instance's JsonManager; it registers the same seven
     * adapters on any manager passed in.
     */
    public void addAdapters(JsonManager jsonManager) {
        jsonManager.addAdapter(DevTranslation.class, new DevTranslationSerializer());
        jsonManager.addAdapter(UserTranslation.class, new UserTranslationSerializer());
        jsonManager.addAdapter(Language.class, new LanguageSerializer());
        jsonManager.addAdapter(DevLanguageFile.class, new DevLanguageFileSerializer());
        jsonManager.addAdapter(UserLanguageFile.class, new UserLanguageFileSerializer());
        jsonManager.addAdapter(SharedPlayerLangData.class, new SharedPlayerLangDataSerializer());
        jsonManager.addAdapter(CapabilitiesData.class, new CapabilitiesDataSerializer());
    }

}
