/*
 * Shows a spawned entity to a single player by pairing a ProtocolLib send listener with a map from
 * entity id to allowed viewer. showEntityOnlyTo records the restriction and sends destroy packets
 * to the other players in the entity's world. After that, the listener cancels any spawn-entity
 * packet for that id that is addressed to anyone but the recorded viewer. unregisterEntity removes
 * the entry, so later spawn packets go through again.
 */
package eu.jaltano.common.dependency.protocollib;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import eu.jaltano.JaltaNoPlugin;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ProtocolLibEntityVisibility {

    private final ProtocolManager protocolManager;
    /**
     * Holds one viewer per entity id, so a second showEntityOnlyTo call for the same entity
     * replaces the first viewer.
     */
    private final ConcurrentMap<Integer, UUID> restrictedEntities = new ConcurrentHashMap<>();

    ProtocolLibEntityVisibility() {
        this.protocolManager = ProtocolLibrary.getProtocolManager();
        registerSpawnPacketListener();
    }

    private void registerSpawnPacketListener() {
        protocolManager.addPacketListener(new PacketAdapter(
                JaltaNoPlugin.getInstance(),
                ListenerPriority.NORMAL,
                PacketType.Play.Server.SPAWN_ENTITY
        ) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // Integer field 0 of the spawn packet is the entity id; ids that are not in the
                // map pass untouched.
                int entityId = event.getPacket().getIntegers().read(0);
                UUID viewerUUID = restrictedEntities.get(entityId);
                if (viewerUUID != null && !event.getPlayer().getUniqueId().equals(viewerUUID)) {
                    event.setCancelled(true);
                }
            }
        });
    }

    public void showEntityOnlyTo(Entity entity, Player viewer) {
        restrictedEntities.put(entity.getEntityId(), viewer.getUniqueId());

        // The entity is already spawned for nearby clients, so recording it alone would not hide
        // it; this packet removes it for the other players.
        PacketContainer destroyPacket = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        destroyPacket.getIntLists().write(0, List.of(entity.getEntityId()));

        for (Player onlinePlayer : entity.getWorld().getPlayers()) {
            if (onlinePlayer.equals(viewer)) {
                continue;
            }
            try {
                protocolManager.sendServerPacket(onlinePlayer, destroyPacket);
            } catch (Exception e) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Failed to hide preview entity from player {0}", onlinePlayer.getName());
            }
        }
    }

    public void unregisterEntity(int entityId) {
        restrictedEntities.remove(entityId);
    }
}
