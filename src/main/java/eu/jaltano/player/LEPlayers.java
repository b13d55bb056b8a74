/*
 * Keeps one in-memory LEPlayer per player UUID and reacts to component, area and world events for
 * those players. Every lookup goes through findLEPlayer, which creates and stores an entry on
 * first request, so data loaded from the repositories can be attached to players who have no entry
 * yet. On each world load, loadData restores checkpoint and checkpoint-index rows tied to that
 * world plus every key chest row, then saved inventories are added once per instance. Component
 * and area events find the inventory managers whose isUsing check matches and either refresh them
 * or reopen the main shortcut bar.
 */
package eu.jaltano.player;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.inventory.saving.entity.PlayerInventoryEntity;
import eu.jaltano.common.inventory.saving.mapper.InventoryMapper;
import eu.jaltano.common.inventory.saving.repository.PlayerInventoryRepository;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.lockkeychest.playerskeys.entity.PlayersKeysEntity;
import eu.jaltano.component.lockkeychest.playerskeys.repository.PlayersKeysRepository;
import eu.jaltano.component.lockkeychest.playerskeys.service.PlayersKeysService;
import eu.jaltano.player.checkpoint.entity.PlayerCheckpointEntity;
import eu.jaltano.player.checkpoint.entity.PlayerCheckpointIndexEntity;
import eu.jaltano.player.checkpoint.mapper.PlayerCheckpointIndexMapper;
import eu.jaltano.player.checkpoint.mapper.PlayerCheckpointMapper;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointIndexRepository;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointRepository;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;

/**
 * Lists all players.
 */
public class LEPlayers {

    /**
     * Created lazily by getInstance on first call.
     */
    private static LEPlayers instance;

    /*
     * Map matching player UUIDs with LEPlayer holding data about the players.
     */
    private static HashMap<UUID, LEPlayer> players;

    /**
     * Set before the fetch in loadSavedInventories, so if that first fetch throws, the flag stays
     * true and later world loads do not try again.
     */
    private boolean savedInventoriesLoaded;

    /**
     * Default constructor.
     */
    public LEPlayers() {
        // players is static, so constructing a second LEPlayers replaces the map and drops every
        // entry held so far.
        players = new HashMap<>();
        savedInventoriesLoaded = false;
    }

    /**
     * Singleton pattern: returns an instance of this class if it exists, or
     * instantiate this class otherwise.
     *
     * @return the instance of LEPlayers class.
     */
    public static LEPlayers getInstance() {
        if (instance == null) {
            instance = new LEPlayers();
        }
        return instance;
    }

    /**
     * Scans every known player and keeps only the inventory managers whose isUsing(component) is
     * true; an empty list means no player is affected.
     */
    private List<PlayerInventoryManager> getInventoriesManagers(IComponent component) {
        return players.values().stream()
                .map(p -> p.getInventoryManager())
                .filter(pim -> pim.isUsing(component))
                .collect(Collectors.toList());
    }

    private List<PlayerInventoryManager> getInventoriesManagers(Area area) {
        return players.values().stream()
                .map(p -> p.getInventoryManager())
                .filter(pim -> pim.isUsing(area))
                .collect(Collectors.toList());
    }

    /**
     * Gets the players.
     *
     * @return the map of players by UUID
     */
    public Map<UUID, LEPlayer> getPlayers() {
        // Returns the live map rather than a copy, so changes made by callers change the registry
        // itself.
        return players;
    }

    public void onComponentUpdated(IComponent component) {
        getInventoriesManagers(component).forEach(PlayerInventoryManager::updateInventories);
    }

    /**
     * Saving actions are stopped on each affected player first, and only then are their managers
     * switched to a new main shortcut bar inventory.
     */
    public void onComponentDeleted(IComponent component) {
        players.values().stream()
                .filter(p -> p.getInventoryManager().isUsing(component))
                .forEach(LEPlayer::forceStopSavingActions);
        getInventoriesManagers(component).forEach(pim -> pim.openLEInventory(new MainShortcutBarInventory(pim.getPlayer())));
    }

    /**
     * loadData is filtered to the name of the world that just loaded. An IOException is logged as
     * severe and not rethrown; if loadData throws, loadSavedInventories does not run for this
     * event.
     */
    public void onWorldLoad(WorldLoadEvent event) {
        try {
            String worldName = event.getWorld().getName();
            loadData(worldName);
            loadSavedInventories();
        } catch (IOException exception) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "Unable to load players data on world load!", exception);
        }
    }
    
    private void loadSavedInventories() throws IOException {
        // Avoid reloading if they are already loaded
        if (savedInventoriesLoaded) {
            return;
        }
        
        // Mark as loaded
        savedInventoriesLoaded = true;

        // Fetch all inventories
        List<PlayerInventoryEntity> playerInventoryEntities = PlayerInventoryRepository.findAll();

        // Add them to relevant players
        for (PlayerInventoryEntity playerInventoryEntity : playerInventoryEntities) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, which the
            // IOException handler in onWorldLoad does not catch.
            UUID playerUUID = UUID.fromString(playerInventoryEntity.getPlayerUUID());
            // findLEPlayer creates the entry when absent, so each stored inventory gets a player
            // even if none was known before.
            LEPlayer player = LEPlayers.getInstance().findLEPlayer(playerUUID);
            Inventory inventory = InventoryMapper.toInventory(playerInventoryEntity.getSavedInventory());
            player.getInventoryManager().getInventorySaveManager().addInventoryFromDatabase(inventory.getContents());
        }
    }

    /**
     * A null worldToLoadName turns off the name filter; otherwise only rows for that world are
     * restored. In either case a row is kept only if Bukkit reports its world as loaded. Example:
     * loading "lobby" with rows for "lobby" and "arena" restores only the "lobby" row, and only if
     * getWorld("lobby") is non-null.
     */
    public void loadData(String worldToLoadName) throws IOException {
        // restore player's checkpoint
        List<PlayerCheckpointEntity> playerCheckpointEntities = PlayerCheckpointRepository.findAll();
        playerCheckpointEntities.stream()
                .filter(entity -> {

                    String worldName = entity.getWorld();
                    if (worldToLoadName != null && !worldToLoadName.equals(worldName)) {
                        return false;
                    }

                    World world = Bukkit.getServer().getWorld(worldName);
                    return world != null;
                })
                .map(PlayerCheckpointMapper::toPlayerCheckpoint)
                .forEach(playerCheckpoint -> {
                    LEPlayer player = LEPlayers.getInstance().findLEPlayer(playerCheckpoint.getPlayerUUID());
                    player.setWorldCheckpointsFromDB(playerCheckpoint);
                });

        // restore player's checkpoint index
        List<PlayerCheckpointIndexEntity> playerCheckpointIndexEntities = PlayerCheckpointIndexRepository.findAll();
        playerCheckpointIndexEntities.stream()
                .filter(entity -> {
                    // Either the main or the victory world may match the loaded name; both must
                    // be loaded, or the row is skipped.
                    if (worldToLoadName != null && !worldToLoadName.equals(entity.getWorld())
                            && !worldToLoadName.equals(entity.getVworld())) {
                        return false;
                    }

                    // Example: a row with world "a" and vworld "b" passes the name check when "b"
                    // loads, but is still dropped here until "a" is loaded too.
                    World world = Bukkit.getServer().getWorld(entity.getWorld());
                    if (world == null) {
                        return false;
                    }

                    World vworld = Bukkit.getServer().getWorld(entity.getVworld());
                    if (vworld == null) {
                        return false;
                    }

                    return true;
                })
                .map(PlayerCheckpointIndexMapper::toPlayerCheckpointIndex)
                .forEach(playerCheckpointIndex -> {
                    LEPlayer player = LEPlayers.getInstance().findLEPlayer(playerCheckpointIndex.getPlayerUUID());
                    player.setCheckpointsFromDB(playerCheckpointIndex);
                });

        // restore keychests
        List<PlayersKeysEntity> playerKeyEntities = PlayersKeysRepository.findAll();
        // Key chest rows are not filtered by world, so every call to loadData restores all of them
        // again; rows for which loadKeyChest returns empty are skipped.
        playerKeyEntities.forEach(playersKeysEntity -> {
            Optional<LockKeyChest> lockKeyChestOptional = PlayersKeysService.getInstance().loadKeyChest(playersKeysEntity);
            if (lockKeyChestOptional.isEmpty()) {
                return;
            }
            PlayersKeysService.getInstance().restoreKeyChestToPlayer(lockKeyChestOptional.get(), UUID.fromString(playersKeysEntity.getPlayerUUID()));
        });
    }

    public void onAreaUpdated(Area area) {
        getInventoriesManagers(area).forEach(PlayerInventoryManager::updateInventories);
    }

    /**
     * Unlike onComponentDeleted, no saving actions are stopped before the main shortcut bar is
     * opened.
     */
    public void onAreaDeleted(Area area) {
        getInventoriesManagers(area).forEach(pim -> pim.openLEInventory(new MainShortcutBarInventory(pim.getPlayer())));
    }

    /**
     * Return the LEPlayer matching with a given player UUID.
     *
     * @param playerUUID the UUID to match.
     *
     * @return the LEPlayer matching with the given UUID.
     */
    public LEPlayer findLEPlayer(UUID playerUUID) {
        // Get-or-create: never returns null, and every lookup of an unknown UUID, including UUIDs
        // read from stored rows, adds a permanent entry to the map.
        LEPlayer lePlayer = players.get(playerUUID);
        if (lePlayer == null) {
            lePlayer = new LEPlayer(playerUUID);
            players.put(playerUUID, lePlayer);
        }
        return lePlayer;
    }

    /**
     * Return the LEPlayer matching with a given player.
     *
     * @param player the player to match.
     *
     * @return the LEPlayer matching with the given player.
     */
    public LEPlayer findLEPlayer(Player player) {
        return findLEPlayer(player.getUniqueId());
    }
}
