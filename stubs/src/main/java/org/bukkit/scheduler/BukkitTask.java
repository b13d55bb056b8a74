// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.scheduler;

/**
 * A scheduled task.
 */
public interface BukkitTask {

    int getTaskId();

    boolean isCancelled();

    void cancel();
}
