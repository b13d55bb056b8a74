package eu.jaltano.area.reset;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.reset.repository.PlayerResetStateRepository;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Remembers the game mode a player had before a manual area reset.
 *
 * <p>The reset forces the player into spectator mode and then puts him back into his original
 * game mode. If the reset is interrupted, the saved game mode can be restored later so the
 * player is not left in spectator mode.</p>
 */
public final class PlayerGamemodeResetStore {

    private static PlayerGamemodeResetStore instance;

    /**
     * Private constructor for Singleton instance.
     */
    private PlayerGamemodeResetStore() {
        // Prevent instantiation
    }

    /**
     * Singleton pattern implementation.
     *
     * @return PlayerGamemodeResetStore instance
     */
    public static PlayerGamemodeResetStore getInstance() {
        if (instance == null) {
            instance = new PlayerGamemodeResetStore();
        }
        return instance;
    }

    /**
     * Saves the original game mode of the player during a reset.
     *
     * @param playerUUID       player UUID
     * @param originalGameMode the game mode the player had before the reset
     */
    public void save(UUID playerUUID, GameMode originalGameMode) {
        // The game mode is stored by its enum name, which restorePendingGamemode reads back with
        // GameMode.valueOf.
        PlayerResetStateRepository.upsert(playerUUID.toString(), originalGameMode.name());
    }

    /**
     * Removes the saved game mode of a player (after the reset completed).
     *
     * @param playerUUID player UUID
     */
    public void clear(UUID playerUUID) {
        PlayerResetStateRepository.deleteByPlayerUUID(playerUUID.toString());
    }

    /**
     * Restores the game mode saved for the player if a reset was interrupted, then clears the
     * saved data.
     *
     * @param player the player
     */
    public void restorePendingGamemode(Player player) {
        String saved = PlayerResetStateRepository.findOriginalGamemode(player.getUniqueId().toString());
        if (saved == null) {
            return;
        }
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which the catch below
            // turns into a warning.
            GameMode gameMode = GameMode.valueOf(saved);
            player.setGameMode(gameMode);
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO,
                    "Restored game mode {0} for player {1} after an interrupted area reset.",
                    saved, player.getName());
        } catch (IllegalArgumentException ex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING,
                    "Unknown saved game mode '" + saved + "' for player " + player.getName()
                            + " during reset recovery; leaving game mode unchanged.", ex);
        } finally {
            // The record is cleared even when the stored value is invalid, so a bad entry does not
            // fail again on every restore.
            clear(player.getUniqueId());
        }
    }
}
