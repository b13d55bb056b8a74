// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event;

/**
 * An event that a listener may cancel.
 */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
