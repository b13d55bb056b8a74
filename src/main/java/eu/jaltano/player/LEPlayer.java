package eu.jaltano.player;

import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.scheduledactions.ActionType;
import eu.jaltano.component.scheduledactions.ScheduledAction;
import eu.jaltano.player.checkpoint.PlayerCheckpoint;
import eu.jaltano.player.checkpoint.PlayerCheckpointIndex;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointIndexRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * What the plug-in knows of one player, online or not: the plug-in inventories and the
 * checkpoints reached.
 */
public class LEPlayer {

    /**
     * How far, in blocks, a safe place is looked for around a teleport target.
     */
    private static final int SAFE_LOCATION_SEARCH_RADIUS = 4;

    private final UUID uniqueId;
    private final PlayerInventoryManager inventoryManager;
    /**
     * The checkpoints reached, by world name.
     */
    private final Map<String, PlayerCheckpoint> worldCheckpoints = new HashMap<>();
    /**
     * Where the last checkpoint and the last victory checkpoint were reached; null when none was.
     */
    private PlayerCheckpointIndex checkpointIndex;
    /**
     * The component whose actions the player is saving, or null.
     */
    private IComponent savingActionsComponent;
    private final List<ScheduledAction> savedActions = new ArrayList<>();
    /**
     * Server tick of the start of the saving, then of the last action saved.
     */
    private int lastSavedActionTick;

    /**
     * @param uniqueId the player's UUID
     */
    public LEPlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
        // The inventory manager is built once for this player and never replaced.
        this.inventoryManager = new PlayerInventoryManager(this);
    }

    /**
     * @return the player's UUID
     */
    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * @return the online player, or null when the player is offline
     */
    public Player getBukkitPlayer() {
        // Looked up on every call rather than kept, so this object stays valid across logouts.
        return Bukkit.getPlayer(uniqueId);
    }

    /**
     * @return the player's plug-in inventories
     */
    public PlayerInventoryManager getInventoryManager() {
        return inventoryManager;
    }

    /**
     * @return the plug-in item in the player's hand (the slot held now), or null
     */
    public Item getCurrentItem() {
        Player player = getBukkitPlayer();
        return player == null ? null : ItemsFactory.getInstance().getItemAtSlot(player, player.getInventory().getHeldItemSlot());
    }

    /**
     * Called when the player entered an area.
     */
    public void onEnterArea() {
        inventoryManager.onAreaPresenceChanged();
    }

    /**
     * Called when the player left an area. A player who is not editing leaves behind the items
     * taken from the area's chests.
     */
    public void onLeaveArea() {
        inventoryManager.onAreaPresenceChanged();
        // A player in edition mode keeps the chest items.
        if (!inventoryManager.isInEditionMode()) {
            inventoryManager.getInventorySaveManager().clearChestItems();
        }
    }

    /**
     * Teleports the player to the safe place nearest to a location: a block with room for the
     * player above a block to stand on. With no such place nearby, to the location itself.
     *
     * @param location the target
     */
    public void teleportToNearestSafeLocation(Location location) {
        Player player = getBukkitPlayer();
        if (player == null) {
            return;
        }
        Location safeLocation = findNearestSafeLocation(location);
        // With no safe block in range, the raw location is used even if it is unsafe.
        player.teleport(safeLocation != null ? safeLocation : location);
    }

    /**
     * Scans a 9 by 9 by 9 cube (radius 4), 729 blocks centred on the target block. Returns null
     * when none of them is safe.
     */
    private static Location findNearestSafeLocation(Location location) {
        Block origin = location.getBlock();
        Block nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int dx = -SAFE_LOCATION_SEARCH_RADIUS; dx <= SAFE_LOCATION_SEARCH_RADIUS; dx++) {
            for (int dy = -SAFE_LOCATION_SEARCH_RADIUS; dy <= SAFE_LOCATION_SEARCH_RADIUS; dy++) {
                for (int dz = -SAFE_LOCATION_SEARCH_RADIUS; dz <= SAFE_LOCATION_SEARCH_RADIUS; dz++) {
                    // The squared distance is enough to compare, so no square root is taken. The
                    // first candidate, at (-4,-4,-4), has 48.
                    double distance = dx * dx + dy * dy + dz * dz;
                    // Blocks no closer than the best so far are not tested. On a tie this keeps
                    // the first block found: lowest dx, then dy, then dz.
                    if (distance >= nearestDistance) {
                        continue;
                    }
                    Block feet = origin.getRelative(dx, dy, dz);
                    if (isSafe(feet)) {
                        nearest = feet;
                        nearestDistance = distance;
                    }
                }
            }
        }
        if (nearest == null) {
            return null;
        }
        // The player is centred on the block horizontally, with feet at its bottom.
        Location safeLocation = nearest.getLocation().add(0.5, 0, 0.5);
        safeLocation.setYaw(location.getYaw());
        safeLocation.setPitch(location.getPitch());
        return safeLocation;
    }

    private static boolean isSafe(Block feet) {
        // The feet and head blocks must let the player through; the block below must not.
        return feet.isPassable() && feet.getRelative(0, 1, 0).isPassable() && !feet.getRelative(0, -1, 0).isPassable();
    }

    /**
     * Starts saving the actions the player does on a component, to make them the component's
     * scheduled actions. A saving already going on is dropped.
     *
     * @param component the component
     */
    public void startSavingActions(IComponent component) {
        // Any earlier saving is dropped first, so another component's actions never carry over.
        forceStopSavingActions();
        savingActionsComponent = component;
        // The first action's delay counts from this start tick.
        lastSavedActionTick = Bukkit.getCurrentTick();
    }

    /**
     * Saves an action done on the component whose actions are being saved, to run after as many
     * ticks as passed since the previous one. Actions on another component are not saved.
     *
     * @param component the component acted on
     * @param type      the action
     */
    public void saveAction(IComponent component, ActionType type) {
        if (savingActionsComponent == null || !savingActionsComponent.equals(component)) {
            return;
        }
        int tick = Bukkit.getCurrentTick();
        // Example: a saving started at tick 100 with actions at ticks 130 and 135 stores delays of
        // 30 and 5.
        savedActions.add(new ScheduledAction(component, type, tick - lastSavedActionTick));
        lastSavedActionTick = tick;
    }

    /**
     * Stops saving: the actions saved become the component's scheduled actions.
     */
    public void stopSavingActions() {
        if (savingActionsComponent == null) {
            return;
        }
        // This replaces rather than merges: stopping with nothing saved leaves the component with
        // no scheduled actions.
        savingActionsComponent.getScheduledActions().clear();
        savingActionsComponent.getScheduledActions().addAll(savedActions);
        savingActionsComponent.updateActions();
        // This must come after the copy. It clears savedActions, so calling it first would install
        // an empty list.
        forceStopSavingActions();
    }

    /**
     * Stops saving and drops the actions saved: the component keeps its scheduled actions.
     */
    public void forceStopSavingActions() {
        savingActionsComponent = null;
        savedActions.clear();
    }

    /**
     * Records a checkpoint reached, here and in the database. A null location (an area with no
     * checkpoint) changes nothing.
     *
     * @param location the checkpoint
     */
    public void setCurrentCheckpoint(Location location) {
        setCheckpoint(location, false);
    }

    /**
     * Records a victory checkpoint reached, here and in the database. A null location changes
     * nothing.
     *
     * @param location the victory checkpoint
     */
    public void setCurrentVictoryCheckpoint(Location location) {
        setCheckpoint(location, true);
    }

    private void setCheckpoint(Location location, boolean victory) {
        // A location with no world has nowhere to be filed and is ignored too.
        if (location == null || location.getWorld() == null) {
            return;
        }
        World world = location.getWorld();
        // Checkpoints are keyed by world name, not world UUID.
        PlayerCheckpoint previous = worldCheckpoints.get(world.getName());
        // Each kind replaces only its own location in the world's record and keeps the other. The
        // clones keep later changes to the caller's Location out of the record.
        Location checkpoint = victory ? (previous == null ? null : previous.getLastCheckpointReached()) : location.clone();
        Location victoryCheckpoint = victory ? location.clone() : (previous == null ? null : previous.getLastVictoryCheckpointReached());
        worldCheckpoints.put(world.getName(), new PlayerCheckpoint(uniqueId, world.getName(), checkpoint, victoryCheckpoint, victory));
        // The index follows the same rule: the world of the other kind is carried over from the
        // previous index.
        World checkpointWorld = victory ? (checkpointIndex == null ? null : checkpointIndex.getWorld()) : world;
        World victoryWorld = victory ? world : (checkpointIndex == null ? null : checkpointIndex.getVictoryWorld());
        checkpointIndex = new PlayerCheckpointIndex(uniqueId, checkpointWorld, victoryWorld, victory);
        PlayerCheckpointIndexRepository.updatePlayerCheckpointAndIndex(uniqueId, location, victory);
    }

    /**
     * Forgets every checkpoint of the player, here and in the database.
     */
    public void clearCheckpoints() {
        worldCheckpoints.clear();
        checkpointIndex = null;
        PlayerCheckpointIndexRepository.clearPlayerCheckpointAndIndex(uniqueId);
    }

    /**
     * Takes the checkpoints of one world read from the database.
     *
     * @param playerCheckpoint the checkpoints of a world
     */
    public void setWorldCheckpointsFromDB(PlayerCheckpoint playerCheckpoint) {
        worldCheckpoints.put(playerCheckpoint.getWorldName(), playerCheckpoint);
    }

    /**
     * Takes the index of the last checkpoints read from the database.
     *
     * @param playerCheckpointIndex the index
     */
    public void setCheckpointsFromDB(PlayerCheckpointIndex playerCheckpointIndex) {
        this.checkpointIndex = playerCheckpointIndex;
    }
}
