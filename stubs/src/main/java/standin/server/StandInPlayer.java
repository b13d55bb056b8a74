// Stand-in Paper server: a player who joined on the console; what they are sent is printed as what they see.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import net.kyori.adventure.title.TitlePart;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A player in offline mode (the UUID comes from the name), in survival mode, with the client language given on
 * joining. Chat, titles, action
 * bars, sounds, opened inventories and held items are printed as {@code @name what: text}. The console's player
 * actions fire the events a client's actions fire on the host, and apply the outcome unless a listener cancels it.
 */
public class StandInPlayer extends StandInLivingEntity implements Player, org.bukkit.inventory.InventoryHolder {

    private static final Logger LOGGER = Logger.getLogger("Server");

    private final StandInPaperServer server;
    private final String name;
    private final boolean playedBefore;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInEntityEquipment equipment = new StandInEntityEquipment(inventory, inventory::slotOf);
    private volatile boolean online;
    private volatile boolean op;
    private volatile boolean sneaking;
    private volatile boolean flying;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private final String locale;
    private volatile Scoreboard scoreboard;
    private volatile StandInInventoryView view;
    private ItemStack cursor;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();

    private StandInPlayer(StandInPaperServer server, StandInWorld world, String name, String locale) {
        super(world, world.getSpawnLocation(), EntityType.PLAYER, StandInPaperServer.offlineUuid(name), 0.6, 1.8);
        this.server = server;
        this.name = name;
        this.locale = locale;
        // Counts only joins since this server started, unlike Paper, which looks for the player's
        // saved data.
        this.playedBefore = server.hasPlayedBefore(getUniqueId());
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    /**
     * A player joins: fires the login event, puts the player at the spawn of the first world, fires the join event.
     *
     * @param locale the client's language, such as en_us
     * @return the player
     */
    static StandInPlayer join(StandInPaperServer server, String name, String locale) {
        StandInWorld world = (StandInWorld) server.getWorlds().getFirst();
        StandInPlayer player = new StandInPlayer(server, world, name, locale);
        player.op = server.isOperator(player.getUniqueId());
        server.getPluginManager().callEvent(new PlayerLoginEvent(player));
        // The login event's result is never read, so a listener that disallows the login does not
        // stop the join, unlike Paper, which kicks the player.
        player.online = true;
        world.addEntity(player);
        server.addPlayer(player);
        LOGGER.info(name + " joined the game at " + Describe.location(player.getLocation()));
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * The player leaves: the open inventory is closed, the quit event fired, and the player taken out.
     */
    void quit() {
        closeInventory();
        server.getPluginManager().callEvent(new PlayerQuitEvent(this));
        online = false;
        getWorld().removeEntity(this);
        server.removePlayer(this);
        LOGGER.info(name + " left the game");
    }

    // Console actions

    /**
     * The player walks or turns: fires the move event; the player goes where it says unless it is cancelled.
     */
    void walk(Location to) {
        Location from = getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(this, from, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            Output.seen(name, "stays at", Describe.location(getLocation()));
            return;
        }
        // As on the host, a teleport made by a listener of the move replaces the move.
        if (!getLocation().equals(from)) {
            return;
        }
        moveTo(event.getTo());
        Output.seen(name, "is at", Describe.location(getLocation()));
    }

    /**
     * Fires the held-item event; unless it is cancelled, the player holds the slot.
     */
    void selectHotbarSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Hotbar slots are 0 to 8");
        }
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(this, inventory.getHeldItemSlot(), slot);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            inventory.setHeldItemSlot(slot);
        }
        showHeld();
    }

    /**
     * Clicks a raw slot of the open inventory: fires the click event; unless it is cancelled, a left or right click
     * swaps the item on the cursor with the slot's, a shift click moves the slot's item to the other inventory.
     *
     * @param click left, right or shift
     */
    void clickSlot(int rawSlot, String click) {
        StandInInventoryView open = view;
        if (open == null) {
            throw new IllegalArgumentException(name + " has no inventory open");
        }
        if (!List.of("left", "right", "shift").contains(click)) {
            throw new IllegalArgumentException("Click left, right or shift, not '" + click + "'");
        }
        Inventory clicked = open.inventoryOf(rawSlot);
        int slot = open.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(this, open.getTopInventory(), clicked, current);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            Output.seen(name, "click cancelled on slot " + rawSlot, Describe.item(current));
            return;
        }
        if (click.equals("shift")) {
            if (current != null) {
                Inventory other = clicked == open.getTopInventory() ? open.getBottomInventory() : open.getTopInventory();
                ItemStack left = other.addItem(current).get(0);
                clicked.setItem(slot, left);
            }
        } else {
            ItemStack held = cursor;
            cursor = current;
            clicked.setItem(slot, held);
        }
        Output.seen(name, "clicked slot " + rawSlot, "slot now " + Describe.item(clicked.getItem(slot))
                + ", cursor " + Describe.item(cursor));
    }

    /**
     * Drops one of the held items: fires the drop event; if it is cancelled, the item comes back.
     */
    void dropHeldItem() {
        int slot = inventory.getHeldItemSlot();
        ItemStack held = inventory.getItem(slot);
        if (held == null) {
            Output.seen(name, "drops", "nothing");
            return;
        }
        ItemStack before = held.clone();
        ItemStack one = held.clone();
        one.setAmount(1);
        if (held.getAmount() > 1) {
            held.setAmount(held.getAmount() - 1);
        } else {
            inventory.setItem(slot, null);
        }
        Item drop = getWorld().dropItem(getEyeLocation(), one);
        PlayerDropItemEvent event = new PlayerDropItemEvent(this, drop);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            drop.remove();
            inventory.setItem(slot, before);
            Output.seen(name, "drop cancelled", Describe.item(before));
        } else {
            Output.seen(name, "drops", Describe.item(one) + " as entity #" + drop.getEntityId());
        }
    }

    /**
     * Fires the sneak event; unless it is cancelled, the player sneaks or stops.
     */
    void toggleSneak(boolean on) {
        PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(this, on);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            sneaking = on;
        }
        Output.seen(name, "sneaking", Boolean.toString(sneaking));
    }

    /**
     * Prints the player's place, mode, health, held item, inventory, open inventory and sidebar.
     */
    void show() {
        Output.seen(name, "is at", Describe.location(getLocation()) + ", " + gameMode + ", health "
                + getHealth() + (op ? ", operator" : "") + (sneaking ? ", sneaking" : ""));
        showHeld();
        Output.seen(name, "inventory", Describe.contents(inventory));
        StandInInventoryView open = view;
        if (open != null) {
            Output.seen(name, "has open", "\"" + Output.plain(open.getTitle()) + "\" ("
                    + open.getTopInventory().getSize() + " slots): " + Describe.contents(open.getTopInventory()));
        }
        if (scoreboard instanceof StandInScoreboard board) {
            board.sidebar().ifPresent(sidebar -> Output.seen(name, "sidebar", sidebar));
        }
    }

    private void showHeld() {
        Output.seen(name, "holds", "slot " + inventory.getHeldItemSlot() + ": "
                + Describe.item(inventory.getItem(inventory.getHeldItemSlot())));
    }

    /**
     * @return the held item, or null for an empty hand (as the interact event takes it)
     */
    ItemStack heldItemOrNull() {
        return inventory.getItem(inventory.getHeldItemSlot());
    }

    /**
     * Prints a sound the player hears.
     */
    void hear(Sound sound) {
        Output.seen(name, "sound", sound.name());
    }

    // Player

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    /**
     * @param flying whether the player flies
     */
    public void setFlying(boolean flying) {
        // No check here, unlike Paper, which throws when flying is turned on while
        // getAllowFlight() is false.
        this.flying = flying;
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) {
            throw new IllegalArgumentException("Scoreboard cannot be null");
        }
        this.scoreboard = scoreboard;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored here, unlike Paper, which plays the sound at that
        // location.
        hear(sound);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Output.seen(name, "title", Output.plain(title) + (subtitle == null || subtitle.isEmpty() ? ""
                : " | subtitle: " + Output.plain(subtitle)));
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    /**
     * Hides another player from this one.
     */
    public void hidePlayer(org.bukkit.plugin.Plugin plugin, Player player) {
        // The plug-in is ignored, so one show undoes every hide, unlike Paper, where a player
        // stays hidden until each plug-in that hid them shows them.
        hidden.add(player.getUniqueId());
    }

    /**
     * Shows a hidden player to this one again.
     */
    public void showPlayer(org.bukkit.plugin.Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /**
     * @param op whether the player is an operator from now on
     */
    public void setOp(boolean op) {
        this.op = op;
        server.setOperator(getUniqueId(), op);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /**
     * @return the eye height: 1.62, or 1.27 while sneaking
     */
    @Override
    public double getEyeHeight() {
        return sneaking ? 1.27 : 1.62;
    }

    /**
     * Fires the teleport event; unless it is cancelled, the open inventory is closed and the player moved there
     * (firing the changed-world event when the world changes).
     */
    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (!online) {
            return false;
        }
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        closeInventory();
        StandInWorld from = getWorld();
        if (!super.teleport(event.getTo(), cause)) {
            return false;
        }
        Output.seen(name, "is teleported to", Describe.location(getLocation()));
        if (getWorld() != from) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        }
        return true;
    }

    /**
     * The player dies: the death event is fired, the drops fall unless the inventory is kept, and the player respawns
     * at the respawn event's place (the world spawn unless a listener sets another) with full health.
     */
    @Override
    protected void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        PlayerDeathEvent death = new PlayerDeathEvent(this, drops, 0);
        server.getPluginManager().callEvent(death);
        Output.seen(name, "dies", Describe.location(getLocation()));
        closeInventory();
        if (!death.getKeepInventory()) {
            inventory.clear();
            death.getDrops().forEach(item -> getWorld().dropItem(getLocation(), item));
        }
        // The player respawns at once here, unlike Paper, where they stay dead until the client
        // asks to respawn.
        heal();
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(this);
        respawn.setRespawnLocation(getWorld().getSpawnLocation());
        server.getPluginManager().callEvent(respawn);
        Location at = respawn.getRespawnLocation() != null ? respawn.getRespawnLocation()
                : getWorld().getSpawnLocation();
        moveTo(at);
        Output.seen(name, "respawns at", Describe.location(getLocation()));
    }

    // Human entity

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public StandInEntityEquipment getEquipment() {
        return equipment;
    }

    /**
     * Opens an inventory, closing the one open: fires the open event; unless it is cancelled, prints what the player
     * sees.
     *
     * @return the view, or null if the event was cancelled
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        StandInInventoryView opened = new StandInInventoryView(this, inventory);
        InventoryOpenEvent event = new InventoryOpenEvent(this, opened);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        view = opened;
        Output.seen(name, "opens", "\"" + Output.plain(opened.getTitle()) + "\" (" + inventory.getSize() + " slots): "
                + Describe.contents(inventory));
        return opened;
    }

    /**
     * Closes the open inventory, if any: fires the close event; the item on the cursor goes back to the inventory,
     * or falls at the player's feet if there is no room.
     */
    @Override
    public void closeInventory() {
        StandInInventoryView open = view;
        if (open == null) {
            return;
        }
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, open.getTopInventory()));
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(left -> getWorld().dropItem(getLocation(), left));
            cursor = null;
        }
        Output.seen(name, "closes", "\"" + Output.plain(open.getTitle()) + "\"");
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Mode cannot be null");
        }
        // No PlayerGameModeChangeEvent is fired here, unlike Paper, where a listener can cancel
        // the change.
        gameMode = mode;
        Output.seen(name, "game mode", mode.name());
    }

    // What the player sees

    @Override
    public void sendActionBar(Component message) {
        Output.seen(name, "action bar", Output.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        Output.seen(name, "title", Output.plain(title.title()) + (Component.empty().equals(title.subtitle()) ? ""
                : " | subtitle: " + Output.plain(title.subtitle())));
    }

    @Override
    public <T> void sendTitlePart(TitlePart<T> part, T value) {
        if (part == TitlePart.TITLE) {
            Output.seen(name, "title", Output.plain((Component) value));
        } else if (part == TitlePart.SUBTITLE) {
            Output.seen(name, "subtitle", Output.plain((Component) value));
        }
    }
}
