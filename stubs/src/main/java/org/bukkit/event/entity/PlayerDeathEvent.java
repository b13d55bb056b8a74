// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * A player dies.
 */
public class PlayerDeathEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final List<ItemStack> drops;
    /**
     * Unlike Bukkit, which has getDroppedExp and getKeepLevel, this stub lets droppedExp and
     * keepLevel be set but never read.
     */
    private int droppedExp;
    private boolean keepInventory = false;
    private boolean keepLevel = false;

    /**
     * @param player     the player who died
     * @param drops      the items the player drops
     * @param droppedExp the experience the player drops
     */
    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp) {
        this.player = player;
        this.drops = new ArrayList<>(drops);
        this.droppedExp = droppedExp;
    }

    /**
     * @return the player who died
     */
    public Player getEntity() {
        return player;
    }

    /**
     * @return the items dropped, which listeners may change
     */
    public List<ItemStack> getDrops() {
        return drops;
    }

    /**
     * @param droppedExp the experience dropped
     */
    public void setDroppedExp(int droppedExp) {
        this.droppedExp = droppedExp;
    }

    /**
     * @param keepInventory true if the player keeps the inventory
     */
    public void setKeepInventory(boolean keepInventory) {
        this.keepInventory = keepInventory;
    }

    /**
     * @return true if the player keeps the inventory
     */
    public boolean getKeepInventory() {
        return keepInventory;
    }

    /**
     * @param keepLevel true if the player keeps the experience level
     */
    public void setKeepLevel(boolean keepLevel) {
        this.keepLevel = keepLevel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
