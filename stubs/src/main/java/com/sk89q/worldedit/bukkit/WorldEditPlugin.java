// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.math.BlockVector3;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The WorldEdit plug-in. Players select a cuboid with the wand (a wooden axe): a left click on a
 * block sets the first corner, a right click the second.
 */
public class WorldEditPlugin extends JavaPlugin implements Listener {

    private final Map<UUID, LocalSession> sessions = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * @return the WorldEdit engine
     */
    public WorldEdit getWorldEdit() {
        return WorldEdit.getInstance();
    }

    /**
     * @return the player's session, made on first use
     */
    public LocalSession getSession(Player player) {
        return sessions.computeIfAbsent(player.getUniqueId(), uuid -> new LocalSession());
    }

    /**
     * Sets a selection corner when a block is clicked with the wand; the click does nothing else.
     */
    @EventHandler
    public void onWandClick(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        Block block = event.getClickedBlock();
        // The wand is fixed here; WorldEdit reads it from its config and checks a permission.
        if (item == null || item.getType() != Material.WOODEN_AXE || block == null) {
            return;
        }
        boolean first = event.getAction() == Action.LEFT_CLICK_BLOCK;
        if (!first && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        event.setCancelled(true);
        Player player = event.getPlayer();
        BlockVector3 position = BlockVector3.at(block.getX(), block.getY(), block.getZ());
        LocalSession session = getSession(player);
        if (first) {
            session.selectPrimary(BukkitAdapter.adapt(block.getWorld()), position);
        } else {
            session.selectSecondary(BukkitAdapter.adapt(block.getWorld()), position);
        }
        player.sendMessage((first ? "First" : "Second") + " position set to " + position + ".");
    }
}
