// Stand-in Paper server: the server object behind Bukkit.getServer(): worlds, players, plug-ins, scheduler, commands.
package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandMap;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The stand-in server: one world ("world") kept in memory and saved in the run folder, the players who joined on
 * the console, the plug-ins, the scheduler and the command map. Its main thread is the one that created it, which
 * also reads the console.
 * <p>
 * Cloud reads this class by reflection: it calls {@code getCommandMap()}, and its package-version lookup cuts the
 * class name as if it were {@code org.bukkit.craftbukkit.CraftServer}, so the fully qualified name must not be
 * shorter than 33 characters. The class has no {@code getMinecraftVersion()}: cloud would then take the server for a
 * modern one and build its Brigadier-based argument parsers, which need the game's own classes.
 */
public class StandInPaperServer implements Server {

    private static final Logger LOGGER = Logger.getLogger("Server");
    /** The game version the stand-in server answers to. */
    static final String MINECRAFT_VERSION = "1.20.4";

    private final Thread mainThread = Thread.currentThread();
    private final StandInPluginManager pluginManager;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final ConsoleSender console = new ConsoleSender();
    private final StandInScoreboardManager scoreboardManager = new StandInScoreboardManager();
    private final Map<String, StandInWorld> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, StandInPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, String> playedBefore = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();
    private final File worldContainer;

    /**
     * @param pluginsFolder the folder holding the plug-ins' data folders, in the run folder
     */
    public StandInPaperServer(File pluginsFolder) {
        this.pluginManager = new StandInPluginManager(this, pluginsFolder);
        this.worldContainer = pluginsFolder.getParentFile();
    }

    /**
     * Loads the world "world", then the stand-in host plug-ins and the jars, then enables them all in load order.
     *
     * @param standIns the names of the stand-in plug-ins to load
     * @param jars     the plug-in jars
     */
    public void start(List<String> standIns, List<File> jars) {
        addWorld("world");
        for (String name : standIns) {
            pluginManager.addStandIn(Main.standIn(name), name);
        }
        pluginManager.loadJars(jars);
        for (Plugin plugin : pluginManager.getPluginsInEnableOrder()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    /**
     * Stops the server: the players leave, the plug-ins are disabled (the last loaded first), the asynchronous
     * tasks still running get ten seconds to end, and the worlds are saved.
     */
    public void stop() {
        LOGGER.info("Stopping the server");
        for (StandInPlayer player : new ArrayList<>(players.values())) {
            player.quit();
        }
        pluginManager.disablePlugins();
        if (!scheduler.shutdown(10)) {
            LOGGER.warning("Asynchronous tasks were still running after 10 seconds");
        }
        saveWorlds();
        LOGGER.info("Stopped");
    }

    /**
     * Writes every world into its folder of the run folder, as the host's save-all.
     */
    void saveWorlds() {
        getWorlds().forEach(world -> ((StandInWorld) world).save());
    }

    /**
     * Runs one tick: the scheduler's synchronous tasks now due.
     */
    public void tick() {
        scheduler.tick();
    }

    /**
     * @return the console as a command sender
     */
    public ConsoleSender getConsoleSender() {
        return console;
    }

    /**
     * Adds a player who has just joined.
     */
    void addPlayer(StandInPlayer player) {
        players.put(player.getUniqueId(), player);
        playedBefore.put(player.getUniqueId(), player.getName());
    }

    /**
     * Removes a player who has just left.
     */
    void removePlayer(StandInPlayer player) {
        players.remove(player.getUniqueId());
    }

    /**
     * Keeps a player's operator status across quits, as the host's ops list does.
     */
    void setOperator(UUID uuid, boolean op) {
        if (op) {
            operators.add(uuid);
        } else {
            operators.remove(uuid);
        }
    }

    /**
     * @return whether the player with this UUID is an operator
     */
    boolean isOperator(UUID uuid) {
        return operators.contains(uuid);
    }

    /**
     * Makes another flat world, or loads one saved in the run folder, as a world-management plug-in's create
     * command does: its spawn chunks are loaded, then {@link WorldLoadEvent} is fired.
     *
     * @return the new world
     * @throws IllegalArgumentException if a world of that name is loaded
     */
    StandInWorld addWorld(String name) {
        StandInWorld world = new StandInWorld(this, name, worldContainer);
        if (worlds.putIfAbsent(name, world) != null) {
            throw new IllegalArgumentException("World '" + name + "' exists");
        }
        world.loadSpawnChunks();
        pluginManager.callEvent(new WorldLoadEvent(world));
        return world;
    }

    /**
     * Saves and unloads a world, as the host's unloadWorld(world, true) does: not the first world, nor one with
     * players in it, nor when a listener cancels the {@link WorldUnloadEvent}.
     *
     * @return false if a listener cancelled it
     * @throws IllegalArgumentException if the world is not loaded, is the first one or has players
     */
    boolean unloadWorld(String name) {
        StandInWorld world = worlds.get(name);
        // Paper's unloadWorld returns false for an unknown world, the default world or one with
        // players; this method throws instead.
        if (world == null) {
            throw new IllegalArgumentException("No world '" + name + "'");
        } else if (world == getWorlds().getFirst()) {
            throw new IllegalArgumentException("The first world stays loaded");
        } else if (!world.getPlayers().isEmpty()) {
            throw new IllegalArgumentException("Players are in '" + name + "'");
        }
        WorldUnloadEvent event = new WorldUnloadEvent(world);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        world.save();
        worlds.remove(name);
        return true;
    }

    /**
     * @return whether a player with this UUID has joined since the server started
     */
    boolean hasPlayedBefore(UUID uuid) {
        return playedBefore.containsKey(uuid);
    }

    /**
     * @return the UUID of an offline-mode player of this name, as the host derives it
     */
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "StandIn-1 (MC: " + MINECRAFT_VERSION + ")";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed to offline mode here; Paper reads online-mode from its server settings.
        return false;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    @Override
    public World getWorld(String name) {
        // Names are case-sensitive here, unlike Paper, which matches world names in lower case.
        return worlds.get(name);
    }

    @Override
    public World getWorld(UUID uid) {
        synchronized (worlds) {
            return worlds.values().stream().filter(w -> w.getUID().equals(uid)).findFirst().orElse(null);
        }
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    /**
     * @return the online player of this name, in any case, or else the only one whose name starts with it
     */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        List<StandInPlayer> matches;
        synchronized (players) {
            matches = players.values().stream()
                    .filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase())).toList();
        }
        // Several prefix matches give null here, unlike Paper, which returns the one whose name is
        // closest in length.
        return matches.size() == 1 ? matches.getFirst() : null;
    }

    /**
     * @return the online player of this name, in any case, or null
     */
    public StandInPlayer getPlayerExact(String name) {
        synchronized (players) {
            return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player online = getPlayer(uuid);
        return online != null ? online : new StandInOfflinePlayer(this, uuid, playedBefore.get(uuid));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new StandInOfflinePlayer(this, offlineUuid(name), name);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        for (World world : getWorlds()) {
            Entity entity = world.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and UUID cannot both be blank");
        }
        return new StandInPlayerProfile(uniqueId, name);
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public BlockData createBlockData(Material material) {
        return StandInBlockData.of(material);
    }

    @Override
    public BlockData createBlockData(String data) {
        return StandInBlockData.parse(data);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, "Chest");
    }

    /**
     * @throws IllegalArgumentException if the size is not a multiple of 9 between 9 and 54
     */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54");
        }
        return new StandInInventory(owner, size, title);
    }

    @Override
    public int getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}
