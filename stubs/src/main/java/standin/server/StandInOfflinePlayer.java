// Stand-in Paper server: a player known by UUID or name who is not online.
package standin.server;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * A player not online now; the server tells whether they joined since it started.
 */
public class StandInOfflinePlayer implements OfflinePlayer {

    private final StandInPaperServer server;
    private final UUID uuid;
    private final String name;

    /**
     * @param name the name, or null if the server never saw it
     */
    StandInOfflinePlayer(StandInPaperServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean hasPlayedBefore() {
        // Only joins since start count here; Paper looks for saved player data.
        return server.hasPlayedBefore(uuid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer other && uuid.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
