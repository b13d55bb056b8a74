// Stand-in Paper server: a chunk, 16 by 16 columns of a world, with the plug-ins' tickets that keep it loaded.
package standin.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * A chunk of a {@link StandInWorld}. Everything is in memory, so a chunk is loaded from the first time it is asked
 * for; the world knows which ones have been and keeps one instance of each.
 */
public class StandInChunk implements Chunk {

    private final StandInWorld world;
    private final int x;
    private final int z;
    private final Set<Plugin> tickets = ConcurrentHashMap.newKeySet();

    StandInChunk(StandInWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    /**
     * @return true once the world has made this chunk, which is when it was first asked for
     */
    @Override
    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    /**
     * @return true: the chunk is made, in memory, if it was not
     */
    @Override
    public boolean load(boolean generate) {
        // The generate flag is ignored and the chunk is always made. On the server, false fails
        // for a chunk not yet generated.
        return world.getChunkAt(x, z) != null;
    }

    /**
     * @return true if the plug-in had no ticket on this chunk yet
     */
    @Override
    public boolean addPluginChunkTicket(Plugin plugin) {
        return tickets.add(plugin);
    }

    /**
     * @return true if the plug-in had a ticket on this chunk
     */
    @Override
    public boolean removePluginChunkTicket(Plugin plugin) {
        return tickets.remove(plugin);
    }
}
