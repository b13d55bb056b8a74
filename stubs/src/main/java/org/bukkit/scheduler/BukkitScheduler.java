// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's ticks or on other threads, implemented by the host.
 */
public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /**
     * Like {@link #runTaskTimer(Plugin, Runnable, long, long)}.
     *
     * @return the task id
     */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    /**
     * Stops a scheduled task; an unknown id is ignored.
     */
    void cancelTask(int taskId);
}
