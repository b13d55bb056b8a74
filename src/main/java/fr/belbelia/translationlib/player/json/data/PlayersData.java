/*
 * Holds the set of per-player language records that PlayersDataSerializer writes to JSON and reads
 * back. fromLangMap builds this set from an in-memory map of player UUID to LanguageEntity,
 * looking up each player's name along the way.
 */
package fr.belbelia.translationlib.player.json.data;

import fr.belbelia.translationlib.translation.entity.LanguageEntity;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayersData {

    /**
     * The same set is exposed through this field and through the getter, so changes made through
     * either one alter this object.
     */
    public final Set<PlayerData> playersData;

    public PlayersData(Set<PlayerData> playersData) {
        this.playersData = playersData;
    }

    public Set<PlayerData> getPlayersData() {
        return playersData;
    }

    @Override
    public String toString() {
        // The entries are first collected into a set, so their order in the output is not fixed.
        return "PlayersData{" +
                "playersData=" + String.join(", ", playersData.stream().map(PlayerData::toString).collect(Collectors.toSet())) +
                '}';
    }

    public static PlayersData fromLangMap(Map<UUID, LanguageEntity> playersLang) {
        return new PlayersData(
                playersLang.entrySet().stream().map(
                        entry -> {
                            UUID playerUUID = entry.getKey();
                            // The online player is tried first. For a player who is not online,
                            // the offline record's name can be null and is then replaced by
                            // "Unknown player name".
                            Player player = Bukkit.getPlayer(playerUUID);
                            final String playerName;
                            if (player != null) {
                                playerName = player.getName();
                            } else {
                                playerName = Bukkit.getOfflinePlayer(playerUUID).getName();
                            }
                            // Only the language code of each LanguageEntity is stored.
                            return new PlayerData(
                                    entry.getKey(),
                                    Objects.requireNonNullElse(playerName, "Unknown player name"),
                                    entry.getValue().getLanguageCode()
                            );
                        }
                ).collect(Collectors.toSet())
        );
    }
}
