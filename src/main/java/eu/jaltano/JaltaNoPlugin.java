/*
 * Starts and stops the plugin and wires its modules together. onEnable runs in a fixed order: the
 * config, translations, logger, database load, config migrations, race recovery, metrics and
 * commands come first, then the listeners, integrations, repeating tasks and a one-tick-deferred
 * cleanup. The static instance set at the start of onEnable is what every getInstance caller sees,
 * and the disabling flag set in onDisable lets other code tell that shutdown is under way.
 * onDisable shuts races down before unloading areas, removing temporary blocks, clearing laser
 * display entities and releasing translations. Checkpoint listeners are registered only when the
 * config enables them, each with a priority read from the config.
 */
package eu.jaltano;

import eu.jaltano.area.command.AreaCommandRegistrar;
import eu.jaltano.area.listener.AreaEventsListener;
import eu.jaltano.area.listener.AreaLifecycleEventsListener;
import eu.jaltano.area.listener.OrphanEntityChunkLoadListener;
import eu.jaltano.area.reset.listener.AreaResetEventsListener;
import eu.jaltano.area.schematic.command.SchematicCommandRegistrar;
import eu.jaltano.area.schematic.command.clipboard.ClipboardCommandRegistrar;
import eu.jaltano.area.service.area.AreaLifecycleService;
import eu.jaltano.area.stats.BStatsConfig;
import eu.jaltano.area.stats.command.StatsCommandRegistrar;
import eu.jaltano.area.stats.listener.GlobalStatsEventsListener;
import eu.jaltano.area.task.AreaTask;
import eu.jaltano.area.visualization.AreaResizeVisualizationListener;
import eu.jaltano.betonquest.BetonQuestIntegration;
import eu.jaltano.checkpoint.GetBackToCheckpointOnChangeWorld;
import eu.jaltano.checkpoint.GetBackToCheckpointOnDeath;
import eu.jaltano.checkpoint.GetBackToCheckpointOnJoin;
import eu.jaltano.checkpoint.listener.CheckpointClearOnPlayerQuitEventListener;
import eu.jaltano.checkpoint.listener.CheckpointPlayerChangedWorldEventListener;
import eu.jaltano.checkpoint.listener.CheckpointPlayerJoinEventListener;
import eu.jaltano.checkpoint.listener.CheckpointPlayerRespawnEventListener;
import eu.jaltano.commands.HelpCommandRegistrar;
import eu.jaltano.commands.LangCommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.common.config.CheckpointPriority;
import eu.jaltano.common.config.ConfigData;
import eu.jaltano.common.config.migration.ConfigMigrationService;
import eu.jaltano.common.database.Database;
import eu.jaltano.common.database.SQLDatabase;
import eu.jaltano.common.dependency.protocollib.ProtocolLibIntegration;
import eu.jaltano.common.inventory.listener.InventoryEventsListener;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.logger.Logger;
import eu.jaltano.common.temporaryblock.listener.PistonTemporaryBlockListener;
import eu.jaltano.common.temporaryblock.listener.TemporaryBlockChunkListener;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.component.command.ComponentCommandRegistrar;
import eu.jaltano.component.common.listener.ComponentChunkLoadListener;
import eu.jaltano.component.common.listener.ComponentEntityRemoveListener;
import eu.jaltano.component.concentrator.listener.ConcentratorEventsListener;
import eu.jaltano.component.cubedistributor.command.CubeCommandRegistrar;
import eu.jaltano.component.cubedistributor.listener.CubeInteractionEventsListener;
import eu.jaltano.component.cubedistributor.task.CubePhysicsTask;
import eu.jaltano.component.emancipationgrid.listener.EmancipationGridEventsListener;
import eu.jaltano.component.event.eventproducer.ComponentActivatedEventProducer;
import eu.jaltano.component.event.eventproducer.ComponentDeactivatedEventProducer;
import eu.jaltano.component.laserreceiver.listener.LaserReceiverEventsListener;
import eu.jaltano.component.lasersender.listener.LaserSenderEventsListener;
import eu.jaltano.component.lock.listener.LockEventsListener;
import eu.jaltano.component.mirrorsupport.listener.MirrorSupportEventsListener;
import eu.jaltano.component.portal.command.PortalCommandRegistrar;
import eu.jaltano.component.portal.listener.PortalEventsListener;
import eu.jaltano.component.portal.task.PortalDragCompensationTask;
import eu.jaltano.component.sync.listener.ComponentSyncEventsListener;
import eu.jaltano.component.sync.visualization.SyncVisualizationListener;
import eu.jaltano.componentinfo.command.InfoCommandRegistrar;
import eu.jaltano.componentinfo.service.ColorWheelImageService;
import eu.jaltano.editor.command.EditorCommandRegistrar;
import eu.jaltano.laser.entitydisplay.LaserDisplayService;
import eu.jaltano.laser.entitydisplay.LaserSegmentChunkListener;
import eu.jaltano.laser.task.LaserTask;
import eu.jaltano.lib.bstats.bukkit.Metrics;
import eu.jaltano.multilevelrace.command.RaceConfigurationCommandRegistrar;
import eu.jaltano.multilevelrace.command.RaceGenerationCommandRegistrar;
import eu.jaltano.multilevelrace.command.RaceLifecycleCommandRegistrar;
import eu.jaltano.multilevelrace.command.RaceRuntimeCommandRegistrar;
import eu.jaltano.multilevelrace.listener.ExitTeleporterChunkLoadRespawnListener;
import eu.jaltano.multilevelrace.listener.ExitTeleporterListener;
import eu.jaltano.multilevelrace.listener.RaceLifecycleListener;
import eu.jaltano.multilevelrace.listener.RaceResumeListener;
import eu.jaltano.multilevelrace.listener.RaceTransitionListener;
import eu.jaltano.multilevelrace.service.RaceShutdownService;
import eu.jaltano.multilevelrace.service.RaceStartupRecoveryService;
import eu.jaltano.multilevelrace.task.ExitTeleporterRotationTask;
import eu.jaltano.multilevelrace.task.RaceExitTeleporterDetectionTask;
import eu.jaltano.multilevelrace.task.RaceSasTask;
import eu.jaltano.player.listener.PlayerEventsListener;
import eu.jaltano.songs.SongModuleProvider;
import eu.jaltano.updatenotifier.UpdateNotifier;
import eu.jaltano.updatenotifier.listener.UpdateNotifierEventsListener;

import fr.belbelia.translationlib.TranslationLib;
import fr.belbelia.translationlib.TranslationLibOptions;
import fr.belbelia.translationlib.player.PlayerLangManager;
import fr.belbelia.translationlib.translation.TranslationManager;

import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Register and manage all plugin module
 *
 *
 */
public class JaltaNoPlugin extends JavaPlugin {

    /**
     * Instance
     */
    private static JaltaNoPlugin jaltaNoPlugin;
    /**
     * Passed as the service id to the Metrics constructor in onEnable.
     */
    private final int BSTATS_SERVICE_ID = 4004;

    /**
     * Provide a plugin instance
     *
     * @return a plugin instance
     */
    public static JaltaNoPlugin getInstance() {
        // Holds null until onEnable has run, so callers reached before enable get null.
        return jaltaNoPlugin;
    }

    /**
     * Plugin database
     */
    private Database db;

    /**
     * Plugin logger
     */
    private Logger leLogger;

    /**
     * Whether the plugin is being disabled
     */
    private boolean disabling;

    /**
     * Translation manager
     */
    private TranslationManager translationManager;

    /**
     * Player lang manager
     */
    private PlayerLangManager playerLangManager;

    /**
     * Provide the plugin database
     *
     * @return the plugin database
     */
    public Database getPluginDatabase() {
        // Set in onEnable and loaded there before migrations run; null before that.
        return db;
    }

    /**
     * Provide the plugin logger
     *
     * @return the plugin logger
     */
    public Logger getJaltaNoLogger() {
        return leLogger;
    }

    /**
     * Provide whether the plugin is being disabled
     *
     * @return Provide whether the plugin is being disabled
     */
    public boolean isDisabling() {
        // False from the start of onEnable, and true from the first step of onDisable onward,
        // including while the shutdown services run.
        return disabling;
    }

    /**
     * On enable event
     */
    @Override
    public void onEnable() {
        // Assigned first so that every call below that goes through getInstance, including the one
        // in loadCheckpointEventHandlers, finds this plugin.
        jaltaNoPlugin = this;
        // Reset here so a flag left true by an earlier onDisable does not carry into this run.
        disabling = false;

        // The config is loaded before the logger is built, because the log level below is read
        // from it.
        loadConfig();
        registerTranslations();

        this.leLogger = new Logger(jaltaNoPlugin);
        // The key falls back to "INFO" when missing; Level.parse throws IllegalArgumentException
        // on a name it does not know, which aborts the rest of onEnable.
        this.getJaltaNoLogger().setLogLevel(Level.parse(Objects.requireNonNull(this.getConfig().getString("debug_level", "INFO"))));

        this.db = new SQLDatabase(this);
        // The connection message is logged only after load returns.
        this.db.load();
        this.getJaltaNoLogger().info("Connecting to database.");
        // Migrations run after the database load and before race recovery, commands and listeners.
        ConfigMigrationService.getInstance().applyMigrations();

        // Recovery runs before any command or listener is registered.
        RaceStartupRecoveryService.getInstance().runRecovery();

        final Metrics metrics = new Metrics(this, BSTATS_SERVICE_ID);
        // Custom charts are attached to the same Metrics object that was built with the service
        // id.
        BStatsConfig.addCustomCharts(metrics);

        registerCommands();
        loadEventHandlers();
        // Called before the tasks start; it is the only integration here whose method name points
        // to a later, deferred start.
        BetonQuestIntegration.getInstance().initializeLaterIfAvailable();
        // The returned instance is discarded; the call is made only so the singleton gets created
        // during enable.
        ProtocolLibIntegration.getInstance();
        ColorWheelImageService.getInstance().init();

        // Each task object is discarded right after construction, so only what its constructor
        // does takes effect; RaceSasTask is the exception and is started through its singleton.
        new AreaTask(); // NOSONAR keep explicit task registration in enable lifecycle
        new LaserTask(); // NOSONAR keep explicit task registration in enable lifecycle
        new PortalDragCompensationTask(); // NOSONAR keep explicit task registration in enable lifecycle
        new CubePhysicsTask(); // NOSONAR keep explicit task registration in enable lifecycle
        RaceSasTask.getInstance().start();
        // Defer the leaked-entity cleanup by one tick
        this.getServer().getScheduler().runTask(this, () ->
                eu.jaltano.laser.entitydisplay.LaserDisplayService.getInstance().cleanupLaserDisplayEntities());
        // As with ProtocolLib above, the instance is created here and not kept.
        UpdateNotifier.getInstance();
        this.getJaltaNoLogger().info("Initialization end.");
    }

    /**
     * On disable event
     */
    @Override
    public void onDisable() {
        this.getJaltaNoLogger().info("Unloading process has started");
        // Set before any shutdown service runs, so isDisabling already returns true inside them.
        this.disabling = true;

        // Races are shut down first, then loaded areas are deactivated and unloaded, then
        // temporary blocks and laser display entities are removed.
        RaceShutdownService.getInstance().runShutdown();
        AreaLifecycleService.getInstance().deactivateAndUnloadLoadedAreas();
        TemporaryBlockService.getInstance().removeAllBlocks();
        LaserDisplayService.getInstance().cleanupLaserDisplayEntities();

        // Translations are released only after every service step above has finished.
        unregisterTranslations();

        this.getJaltaNoLogger().info("Unloading process has ended");
    }

	/**
	 * Null until registerTranslations has run in onEnable.
	 */
	public TranslationManager getTranslationManager() {
		return translationManager;
	}

	/**
	 * Null until registerTranslations has run in onEnable.
	 */
	public PlayerLangManager getPlayerLangManager() {
		return playerLangManager;
	}

	private void registerTranslations() {
		// Builds the library with obsolete user translations set to be deleted, then keeps its two
		// managers in fields for the getters above.
		TranslationLib translationLib = TranslationLib.getInstance(this, TranslationLibOptions.builder()
				.deleteObsoleteUserTranslations(true)
				.build()
		);
		translationManager = translationLib.getTranslationManager();
		playerLangManager = translationLib.getPlayerLangManager();
	}

	private void unregisterTranslations() {
        // Reaches the same library instance through the plugin-only overload, without options, and
        // calls its onDisable.
        TranslationLib.getInstance(this).onDisable();
    }

    /**
     * Register plugin commands
     */
    private void registerCommands() {
        // One manager receives every registrar in sequence, with the four race registrars last.
        LasersCommandManager manager = new LasersCommandManager(this);
        manager.register(new EditorCommandRegistrar());
        manager.register(new ComponentCommandRegistrar());
        manager.register(new AreaCommandRegistrar());
        manager.register(new PortalCommandRegistrar());
        manager.register(new CubeCommandRegistrar());
        manager.register(new ClipboardCommandRegistrar());
        manager.register(new SchematicCommandRegistrar());
        manager.register(new StatsCommandRegistrar());
        manager.register(new HelpCommandRegistrar());
        manager.register(new InfoCommandRegistrar());
        manager.register(new LangCommandRegistrar());
        manager.register(new RaceLifecycleCommandRegistrar());
        manager.register(new RaceConfigurationCommandRegistrar());
        manager.register(new RaceGenerationCommandRegistrar());
        manager.register(new RaceRuntimeCommandRegistrar());
    }

    /**
     * Whether laser emits light
     *
     * @return Whether laser emits light
     */
    public boolean isLaserEmitsLight() {
        // getBoolean returns false when the key is absent, so light is off unless the config sets
        // it.
        return this.getConfig().getBoolean("laser_light");
    }

    /**
     * Reload all plugin configuration files
     */
    public void reloadAllConfigs() {
        // The main config is reloaded first, then the item factory and the song module.
        this.loadConfig();
        ItemsFactory.reload();
        SongModuleProvider.getInstance().reload();
    }

    /**
     * Load the configuration file
     */
    private void loadConfig() {
        // Loading is delegated entirely to ConfigData; the plugin keeps no copy.
        ConfigData.initializeConfig();
    }

    /**
     * Register event handlers
     */
    private void loadEventHandlers() {
      // Objects created with a bare new are discarded, so any registration has to happen inside
      // their constructors; the others are handed to registerEvents explicitly.
      new UpdateNotifierEventsListener();
      new AreaEventsListener();
      new AreaResetEventsListener();
      // The lifecycle listener is registered before the existing worlds are walked, so worlds
      // loaded later go through the listener while current ones are loaded by the loop below.
      getServer().getPluginManager().registerEvents(new AreaLifecycleEventsListener(), this);
      // The worlds loaded before the plug-in sent it no load event.
      getServer().getWorlds().forEach(AreaLifecycleService.getInstance()::loadAreasOfWorld);
      // Registered after the existing areas have been loaded.
      getServer().getPluginManager().registerEvents(new OrphanEntityChunkLoadListener(), this);
      getServer().getPluginManager().registerEvents(new ComponentChunkLoadListener(), this);
      getServer().getPluginManager().registerEvents(new ComponentEntityRemoveListener(), this);
      new ConcentratorEventsListener();
      new LaserReceiverEventsListener();
      new LaserSenderEventsListener();
      new LockEventsListener();
      new MirrorSupportEventsListener();
      new ComponentSyncEventsListener();
      new SyncVisualizationListener();
      new AreaResizeVisualizationListener();
      new ComponentActivatedEventProducer();
      new ComponentDeactivatedEventProducer();
      new PlayerEventsListener();
      new InventoryEventsListener();
      new GlobalStatsEventsListener();
      new PortalEventsListener();
      new CubeInteractionEventsListener();
      new EmancipationGridEventsListener();
      new ExitTeleporterListener();
      new RaceTransitionListener();
      new RaceResumeListener();
      // The detection task is started during listener setup, between the race listeners.
      RaceExitTeleporterDetectionTask.start();
      // Restores the exit teleporter on chunk load or player respawn
      new ExitTeleporterChunkLoadRespawnListener();
      // Continuous rotation of exit teleporters via a repeating task
      ExitTeleporterRotationTask.start();
      // The last race listener created by construction alone.
      new RaceLifecycleListener();
      // These listeners do not register themselves.
      getServer().getPluginManager().registerEvents(new PistonTemporaryBlockListener(), this);
      // Both temporary block listeners are registered before the loop restores blocks in chunks
      // that are already loaded.
      getServer().getPluginManager().registerEvents(new TemporaryBlockChunkListener(), this);
      // The chunks loaded before the plug-in sent it no load event either.
      getServer().getWorlds().forEach(world -> Arrays.stream(world.getLoadedChunks())
              .forEach(TemporaryBlockService.getInstance()::restoreChunkBlocks));
      // Registered after the temporary block restore loop.
      getServer().getPluginManager().registerEvents(new LaserSegmentChunkListener(), this);
      // Runs last; it may register nothing, depending on the config.
      loadCheckpointEventHandlers();
    }

    /**
     * Register checkpoint-related event handlers when the checkpoint system
     * is enabled. The respawn and join handlers are only registered when
     * their corresponding config option is enabled.
     */
    private void loadCheckpointEventHandlers() {
        // When the key is false or missing, no checkpoint listener is registered at all, including
        // the quit listener.
        if (!getInstance().getConfig().getBoolean("use_checkpoint_system")) {
            return;
        }
        // The three config strings are turned into enum values by fromString; the FALSE value
        // switches off the matching handler below.
        final GetBackToCheckpointOnDeath getBackToCheckpointOnDeath = GetBackToCheckpointOnDeath.fromString(getInstance().getConfig().getString("get_back_to_checkpoint_on_death"));
        final GetBackToCheckpointOnJoin getBackToCheckpointOnJoin = GetBackToCheckpointOnJoin.fromString(getInstance().getConfig().getString("get_back_to_checkpoint_on_join"));
        final GetBackToCheckpointOnChangeWorld getBackToCheckpointOnChangeWorld = GetBackToCheckpointOnChangeWorld.fromString(getInstance().getConfig().getString("get_back_to_checkpoint_on_change_world"));
        // The respawn handler is registered for every setting except FALSE.
        if (getBackToCheckpointOnDeath != GetBackToCheckpointOnDeath.FALSE) {
            // The "HIGH" default keeps requireNonNull from failing when the key is missing;
            // CheckpointPriority maps the text to a Bukkit EventPriority.
            final EventPriority playerRespawnEventPriority = CheckpointPriority.fromString(Objects.requireNonNull(getInstance().getConfig().getString("player_respawn_event_priority", "HIGH"))).getPriority();
            final CheckpointPlayerRespawnEventListener checkpointPlayerRespawnEventListener = new CheckpointPlayerRespawnEventListener(getBackToCheckpointOnDeath);
            // The executor casts the listener it receives back to the respawn listener and the
            // event to PlayerRespawnEvent, then forwards the call; the listener holds the parsed
            // death setting.
            getServer().getPluginManager().registerEvent(PlayerRespawnEvent.class, checkpointPlayerRespawnEventListener, playerRespawnEventPriority, (ll, event) -> ((CheckpointPlayerRespawnEventListener) ll).onPlayerRespawnEvent((PlayerRespawnEvent) event), this);
        }
        // The join handler is likewise skipped only when the setting is FALSE.
        if (getBackToCheckpointOnJoin != GetBackToCheckpointOnJoin.FALSE) {
            final EventPriority playerJoinEventPriority = CheckpointPriority.fromString(Objects.requireNonNull(getInstance().getConfig().getString("player_join_event_priority", "HIGH"))).getPriority();
            final CheckpointPlayerJoinEventListener checkpointPlayerJoinEventListener = new CheckpointPlayerJoinEventListener(getBackToCheckpointOnJoin);
            // Same executor pattern as the respawn handler, this time for PlayerJoinEvent.
            getServer().getPluginManager().registerEvent(PlayerJoinEvent.class, checkpointPlayerJoinEventListener, playerJoinEventPriority, (ll, event) -> ((CheckpointPlayerJoinEventListener) ll).onPlayerJoinEvent((PlayerJoinEvent) event), this);
        }
        // Unlike the death and join handlers, the change-world handler is registered whatever its
        // setting is, and it receives that setting together with the exit-world delete flag.
        final EventPriority changedWorldEventPriority = CheckpointPriority.fromString(Objects.requireNonNull(getInstance().getConfig().getString("player_changed_world_event_priority", "HIGH"))).getPriority();
        final boolean deleteCheckpointOnExitWorld = getInstance().getConfig().getBoolean("delete_checkpoint_on_exit_world");
        final CheckpointPlayerChangedWorldEventListener checkpointPlayerChangedWorldEventListener = new CheckpointPlayerChangedWorldEventListener(getBackToCheckpointOnChangeWorld, deleteCheckpointOnExitWorld);
        // Same executor pattern, this time for PlayerChangedWorldEvent.
        getServer().getPluginManager().registerEvent(PlayerChangedWorldEvent.class, checkpointPlayerChangedWorldEventListener, changedWorldEventPriority, (ll, event) -> ((CheckpointPlayerChangedWorldEventListener) ll).onPlayerChangedWorld((PlayerChangedWorldEvent) event), this);
        final boolean deleteCheckpointOnQuit = getInstance().getConfig().getBoolean("delete_checkpoint_on_leave");
        // The quit listener is created only when the config asks for checkpoints to be deleted on
        // leave; a missing key reads as false.
        if (deleteCheckpointOnQuit) {
            new CheckpointClearOnPlayerQuitEventListener();
        }
    }
}
