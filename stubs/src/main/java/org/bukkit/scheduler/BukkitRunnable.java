// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * A task that schedules itself on the server's scheduler.
 */
public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    /**
     * Runs this task every period ticks, the first time after delay ticks.
     *
     * @return the scheduled task
     */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
        task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    /**
     * Runs this task once, on the next tick.
     *
     * @return the scheduled task
     */
    public synchronized BukkitTask runTask(Plugin plugin) {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
        task = Bukkit.getScheduler().runTask(plugin, this);
        return task;
    }

    /**
     * Runs this task once, after delay ticks.
     *
     * @return the scheduled task
     */
    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
        task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
        return task;
    }

    /**
     * Stops the task from running again.
     *
     * @throws IllegalStateException if this task was never scheduled
     */
    public synchronized void cancel() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        task.cancel();
    }
}
