// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.generator;

/**
 * What is known of a world before it is built, implemented by the host.
 */
public interface WorldInfo {

    String getName();
}
