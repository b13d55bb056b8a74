package eu.jaltano.area.service.area;

import eu.jaltano.area.Area;
import eu.jaltano.area.event.PlayersCountChangeEvent;
import eu.jaltano.common.exception.AbstractLasersException;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;

/**
 * Service for notifying players count changes in areas. This class is responsible for triggering events when the number of players in areas changes.
 */
public class AreaPlayerCountNotificationService {

    private static AreaPlayerCountNotificationService INSTANCE;

    private final AreaPlayerComputingService playerComputingService = AreaPlayerComputingService.getInstance();

    private AreaPlayerCountNotificationService() {
    }

    public static AreaPlayerCountNotificationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaPlayerCountNotificationService();
        }
        return INSTANCE;
    }

    // ─── Update tracking ─────────────────────────────────────────────────────────

    public void update() {
        notifyPlayerCount();
    }

    // ─── Computing logic ─────────────────────────────────────────────────────────

    private void notifyPlayerCount() {
        // Areas that had players at the previous update are visited too, so an area that drops to
        // zero, and has no current key, still gets its change event.
        Set<Integer> areaIds = new HashSet<>(playerComputingService.getCurrentPlayersPerAreaId().keySet());
        areaIds.addAll(playerComputingService.getPreviousPlayersPerAreaId().keySet());
        for (Integer areaId : areaIds) {
            try {

                // This loads the area as a side effect, so every occupied area gets loaded during
                // a notification pass.
                Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(areaId);

                int currentPlayer = playerComputingService.countActiveCurrentPlayers(areaId);
                int previousPlayer = playerComputingService.countActivePreviousPlayers(areaId);

                // The event fires only on a change in the number of non-spectator players. A swap
                // of players that keeps the count the same fires nothing.
                if (currentPlayer != previousPlayer) {
                    Bukkit.getPluginManager().callEvent(new PlayersCountChangeEvent(area, previousPlayer, currentPlayer));
                }
            } catch (AbstractLasersException e) {
                // Should never happen
                throw new IllegalStateException(e);
            }
        }
    }

}
