// Stand-in Paper server: reads console lines: server commands, players' actions, ticks, blocks, worlds and stop.
package standin.server;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Runs console lines, one at a time, on the main thread. Each line is echoed as {@code > line}. Blank lines and lines
 * starting with {@code #} are skipped.
 * <pre>
 * tick [N]                         run N ticks (default 1), 20 a second as on the host
 * setblock X Y Z MATERIAL [WORLD]  set a block (no event, like /setblock)
 * getblock X Y Z [WORLD]           print a block's data
 * entities [WORLD]                 list the entities: id, type, name, location
 * particles [WORLD]                count the particles spawned by type since the last count
 * op NAME | deop NAME              give or take a player's operator status
 * world NAME                       make another flat world, or load the one saved in the run folder
 * unloadworld NAME                 save and unload a world without players (WorldUnloadEvent)
 * save-all                         save the worlds into the run folder
 * help                             this list
 * stop                             disable the plug-ins, save the worlds and end
 * &#64;NAME join [LOCALE] | quit     a player joins at the world spawn (client language en_us by default), or leaves
 * &#64;NAME /COMMAND ARGS...         the player runs a command
 * &#64;NAME move X Y Z               the player walks there (PlayerMoveEvent)
 * &#64;NAME tp X Y Z [WORLD]         the player is teleported there (PlayerTeleportEvent)
 * &#64;NAME look YAW PITCH           the player turns (PlayerMoveEvent)
 * &#64;NAME click left|right block X Y Z [FACE] | entity ID | air
 *                                  the player clicks (PlayerInteractEvent; entity: PlayerInteractAtEntityEvent
 *                                  on a right click, EntityDamageByEntityEvent on a left one)
 * &#64;NAME hotbar SLOT              the player picks hotbar slot 0 to 8 (PlayerItemHeldEvent)
 * &#64;NAME invclick SLOT [left|right|shift]
 *                                  the player clicks a raw slot of the open inventory (InventoryClickEvent):
 *                                  the top inventory first, then the player's storage, then the hotbar
 * &#64;NAME close                    the player closes the open inventory (InventoryCloseEvent)
 * &#64;NAME drop                     the player drops one held item (PlayerDropItemEvent)
 * &#64;NAME sneak [on|off]           the player starts or stops sneaking (PlayerToggleSneakEvent)
 * &#64;NAME show                     print the player's place, held item, inventory and open inventory
 * &#64;NAME give MATERIAL [N]        put N items (1 by default) in the player's inventory
 * &#64;NAME damage AMOUNT            the player takes damage; at 0 health it dies and respawns
 * anything else                    a server command run by the console (a leading / is allowed)
 * </pre>
 */
public class Console {

    private static final Logger LOGGER = Logger.getLogger("Server");
    private static final long TICK_MILLIS = 50;

    private final StandInPaperServer server;

    /**
     * @param server the server the lines act on
     */
    public Console(StandInPaperServer server) {
        this.server = server;
    }

    /**
     * Runs one line; a wrong line is reported and changes nothing.
     *
     * @return false once the line was {@code stop}
     */
    public boolean handle(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        Output.line("> " + trimmed);
        String[] words = trimmed.split("\\s+");
        try {
            if (words[0].startsWith("@")) {
                playerAction(words[0].substring(1), Arrays.copyOfRange(words, 1, words.length), trimmed);
                return true;
            }
            return serverLine(words, trimmed);
        } catch (IllegalArgumentException e) {
            Output.line("! " + (e.getMessage() == null ? e.toString() : e.getMessage()) + " (type 'help')");
            return true;
        } catch (IndexOutOfBoundsException e) {
            Output.line("! Words are missing (type 'help')");
            return true;
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "The console line failed: " + trimmed, e);
            return true;
        }
    }

    private boolean serverLine(String[] words, String line) {
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "stop" -> {
                return false;
            }
            case "help" -> {
                Output.line(HELP);
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "setblock" -> {
                Block block = world(words, 5).getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3]));
                block.setType(material(words[4]));
                Output.line("block " + describe(block));
            }
            case "getblock" -> {
                Block block = world(words, 4).getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3]));
                Output.line("block " + describe(block));
            }
            case "entities" -> {
                List<Entity> entities = world(words, 1).getEntities();
                Output.line(entities.size() + " entities");
                entities.forEach(e -> Output.line("  " + Describe.entity(e)));
            }
            case "particles" -> {
                Map<Particle, Long> counts = ((StandInWorld) world(words, 1)).takeParticleCounts();
                Output.line("particles " + (counts.isEmpty() ? "none" : counts.toString()));
            }
            case "world" -> Output.line("world " + server.addWorld(words[1]).getName() + " loaded");
            case "unloadworld" -> Output.line("world " + words[1] + (server.unloadWorld(words[1]) ? " unloaded"
                    : " stays loaded: a plug-in cancelled its unloading"));
            case "save-all" -> {
                server.saveWorlds();
                Output.line("Saved the game");
            }
            case "op", "deop" -> {
                StandInPlayer player = player(words[1]);
                player.setOp(words[0].equalsIgnoreCase("op"));
                Output.line(player.getName() + (player.isOp() ? " is now an operator" : " is no longer an operator"));
            }
            default -> dispatch(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
        }
        return true;
    }

    private void playerAction(String name, String[] words, String line) {
        if (words.length == 0) {
            throw new IllegalArgumentException("No action for " + name);
        }
        if (words[0].equalsIgnoreCase("join")) {
            if (server.getPlayerExact(name) != null) {
                throw new IllegalArgumentException(name + " is already online");
            }
            StandInPlayer.join(server, name, words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "en_us");
            return;
        }
        StandInPlayer player = player(name);
        if (words[0].startsWith("/")) {
            dispatch(player, line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "quit" -> player.quit();
            case "move" -> player.walk(location(player.getWorld(), words, 1, player.getLocation()));
            case "tp" -> {
                World world = words.length > 4 ? world(words, 4) : player.getWorld();
                player.teleport(location(world, words, 1, player.getLocation()));
            }
            case "look" -> {
                Location to = player.getLocation();
                to.setYaw(Float.parseFloat(words[1]));
                to.setPitch(Float.parseFloat(words[2]));
                player.walk(to);
            }
            case "click" -> click(player, words);
            case "hotbar" -> player.selectHotbarSlot(Integer.parseInt(words[1]));
            case "invclick" -> player.clickSlot(Integer.parseInt(words[1]),
                    words.length > 2 ? words[2].toLowerCase(Locale.ROOT) : "left");
            case "close" -> player.closeInventory();
            case "drop" -> player.dropHeldItem();
            case "sneak" -> player.toggleSneak(words.length > 1 ? words[1].equalsIgnoreCase("on") : !player.isSneaking());
            case "show" -> player.show();
            case "give" -> player.getInventory().addItem(
                    new ItemStack(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1));
            case "damage" -> player.damage(Double.parseDouble(words[1]));
            default -> throw new IllegalArgumentException("Unknown action '" + words[0] + "'");
        }
    }

    private void click(StandInPlayer player, String[] words) {
        boolean left = switch (words[1].toLowerCase(Locale.ROOT)) {
            case "left" -> true;
            case "right" -> false;
            default -> throw new IllegalArgumentException("Click left or right, not '" + words[1] + "'");
        };
        String target = words.length > 2 ? words[2].toLowerCase(Locale.ROOT) : "air";
        switch (target) {
            case "block" -> {
                Block block = player.getWorld().getBlockAt(Integer.parseInt(words[3]), Integer.parseInt(words[4]),
                        Integer.parseInt(words[5]));
                BlockFace face = words.length > 6 ? BlockFace.valueOf(words[6].toUpperCase(Locale.ROOT)) : BlockFace.UP;
                interact(player, left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block, face);
            }
            case "air" -> interact(player, left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR, null, null);
            case "entity" -> {
                int id = Integer.parseInt(words[3]);
                Entity entity = player.getWorld().getEntities().stream().filter(e -> e.getEntityId() == id)
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("No entity " + id + " in "
                                + player.getWorld().getName()));
                if (left) {
                    EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, entity);
                    server.getPluginManager().callEvent(event);
                    if (!event.isCancelled() && entity instanceof LivingEntity living) {
                        // A left click always deals 1 here, whatever is held, while the server
                        // takes the held item's attack damage.
                        living.damage(1);
                    }
                    swing(player);
                } else {
                    server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(player, entity,
                            EquipmentSlot.HAND));
                }
            }
            default -> throw new IllegalArgumentException("Click a block, an entity or the air, not '" + target + "'");
        }
    }

    private void interact(StandInPlayer player, Action action, Block block, BlockFace face) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, player.heldItemOrNull(), block, face);
        server.getPluginManager().callEvent(event);
        if (action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {
            swing(player);
        }
    }

    private void swing(StandInPlayer player) {
        server.getPluginManager().callEvent(new PlayerAnimationEvent(player, PlayerAnimationType.ARM_SWING));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        try {
            if (!server.getCommandMap().dispatch(sender, commandLine)) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            }
        } catch (CommandException e) {
            LOGGER.log(Level.SEVERE, "Command exception: /" + commandLine, e.getCause());
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /**
     * Runs ticks at the host's pace, 20 a second, so asynchronous tasks get their time too.
     */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            server.tick();
            long left = TICK_MILLIS - (System.nanoTime() - start) / 1_000_000;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        Output.line("tick " + server.getCurrentTick());
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private World world(String[] words, int index) {
        if (words.length <= index) {
            return server.getWorlds().getFirst();
        }
        World world = server.getWorld(words[index]);
        if (world == null) {
            throw new IllegalArgumentException("No world '" + words[index] + "'");
        }
        return world;
    }

    private static Location location(World world, String[] words, int index, Location current) {
        return new Location(world, Double.parseDouble(words[index]), Double.parseDouble(words[index + 1]),
                Double.parseDouble(words[index + 2]), current.getYaw(), current.getPitch());
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("No block type '" + name + "'");
        }
        return material;
    }

    private static Material item(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("No item type '" + name + "'");
        }
        return material;
    }

    private static String describe(Block block) {
        return block.getX() + " " + block.getY() + " " + block.getZ() + " in " + block.getWorld().getName() + ": "
                + block.getBlockData().getAsString();
    }

    private static final String HELP = """
            Console lines:
              tick [N] | setblock X Y Z MATERIAL [WORLD] | getblock X Y Z [WORLD] | entities [WORLD]
              particles [WORLD] | world NAME | unloadworld NAME | save-all
              op NAME | deop NAME | help | stop | any other line: a server command run by the console
            Player actions, @NAME then:
              join [LOCALE] | quit | /COMMAND ARGS... | move X Y Z | tp X Y Z [WORLD] | look YAW PITCH
              click left|right [block X Y Z [FACE] | entity ID | air] | hotbar SLOT
              invclick SLOT [left|right|shift] | close | drop | sneak [on|off] | show
              give MATERIAL [N] | damage AMOUNT""";
}
