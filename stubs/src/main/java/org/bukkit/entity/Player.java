// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

/**
 * A player online, implemented by the host.
 */
public interface Player extends HumanEntity, OfflinePlayer {

    @Override
    String getName();

    @Override
    java.util.UUID getUniqueId();

    String getLocale();

    boolean isSneaking();

    /**
     * @return the scoreboard the player sees
     */
    org.bukkit.scoreboard.Scoreboard getScoreboard();

    /**
     * @param scoreboard the scoreboard the player sees from now on
     */
    void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard);

    /**
     * Plays a sound that only this player hears.
     */
    void playSound(org.bukkit.Location location, org.bukkit.Sound sound, float volume, float pitch);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    /**
     * @return true while the player flies
     */
    boolean isFlying();

    /**
     * @return false if this player has hidden the other from view
     */
    boolean canSee(Player player);
}
