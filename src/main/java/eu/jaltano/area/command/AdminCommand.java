/*
 * Registers a player-only admin command, guarded by the lasers.edit permission, that prints area
 * loading statistics from the AreaManager singleton into the player's chat. execute hands off to
 * showInformations, which reads a stats map and the set of world UUIDs once, prints global totals
 * and then one line per world with its loaded-area count. Any exception during this is caught and
 * reported to the player in red instead of propagating.
 */
package eu.jaltano.area.command;

import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.common.command.LasersCommand;

import fr.belbelia.commandlib.Commands;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class AdminCommand extends LasersCommand<Player> {

    public AdminCommand() {
        super(Player.class, "admin", "area.commands.admin.description");
        super.setPermission("lasers.edit");
    }

    /**
     * The command takes no arguments, so there are no completion values to refresh.
     */
    @Override
    public void reloadAutoCompleteValues(Player executor, String[] args, String currentArgumentName) {
    }

    @Override
    protected boolean execute(Commands commands, Player player, String... strings) {
        showInformations(player);
        return true;
    }

    private void showInformations(Player player) {
        try {
            AreaManager areaManager = AreaManager.getInstance();
            Map<String, Object> stats = areaManager.getMonitoringStats();
            Set<UUID> worlds = areaManager.getAllUUIDWorld();

            // The casts expect an Integer under each of these two keys and a Double under the
            // ratio key; a missing key fails on unboxing and another type fails the cast, and both
            // are caught and reported below.
            int totalLoadedAreas = (int) stats.get("totalLoadedAreas");
            int totalAreas = (int) stats.get("totalAreas");
            double loadedAreaRatio = (double) stats.get("loadedAreaRatio");

            player.sendMessage(ChatColor.GOLD + "========== AREA LAZY LOADING STATUS ==========");
            player.sendMessage(ChatColor.YELLOW + "Statistiques générales:");
            player.sendMessage(ChatColor.WHITE + "  • Total des areas: " + ChatColor.GREEN + totalAreas);
            player.sendMessage(ChatColor.WHITE + "  • Areas chargées en mémoire: " + ChatColor.GREEN + totalLoadedAreas);
            // The unloaded count is derived rather than read, e.g. 40 total and 25 loaded prints
            // 15.
            player.sendMessage(ChatColor.WHITE + "  • Areas non chargées: " + ChatColor.GREEN + (totalAreas - totalLoadedAreas));
            // The ratio is printed as stored, with two decimals and a literal percent sign, so
            // 62.5 shows as 62.50%; no scaling happens here.
            player.sendMessage(ChatColor.WHITE + "  • Pourcentage d'areas chargées: " + ChatColor.GREEN + String.format("%.2f%%", loadedAreaRatio));

            player.sendMessage(ChatColor.YELLOW + "Gestion par monde:");
            player.sendMessage(ChatColor.WHITE + "  • Mondes actifs: " + ChatColor.GREEN + worlds.size());

            for (UUID worldUUID : worlds) {
                // Each world triggers its own lookup, so the per-world counts are read after the
                // totals above and may not sum to them exactly.
                Set<Area> worldLoadedAreas = areaManager.findAllLoadedAreasByWorld(worldUUID);
                // The label is the UUID's first eight characters, its first hex group, plus an
                // ellipsis, not the world's name.
                String worldName = worldUUID.toString().substring(0, 8) + "...";
                player.sendMessage(ChatColor.WHITE + "    - Monde " + worldName + ": " + ChatColor.GREEN + worldLoadedAreas.size() + " areas chargées");
            }

            player.sendMessage(ChatColor.GOLD + "============================================");
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "Erreur lors de la récupération des statistiques: " + e.getMessage());
        }
    }
}
