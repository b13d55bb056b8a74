package eu.jaltano.component.emancipationgrid.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDestroyReason;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubedistributor.service.CubeService;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.component.emancipationgrid.event.CubeHitEmancipationGridEvent;
import eu.jaltano.component.emancipationgrid.event.PlayerWalkedThroughEmancipationGridEvent;
import eu.jaltano.component.portal.PlayerPortals;
import eu.jaltano.component.portal.Portal;
import eu.jaltano.component.portal.PortalManager;
import eu.jaltano.component.portal.PortalType;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Service applying the effects flagged on an {@link EmancipationGrid} component to players and cubes crossing it, and firing the matching
 * {@code PlayerWalkedThroughEmancipationGridEvent} / {@code CubeHitEmancipationGridEvent}. The service itself holds no mutable fields.
 */
public final class EmancipationGridService {

    private static EmancipationGridService instance = null;

    /**
     * Metadata key set on players killed by an Emancipation Grid (Death effect).
     */
    public static final String METADATA_KILLED_BY_GRID = "emancipationGridKill";

    private EmancipationGridService() {
    }

    public static EmancipationGridService getInstance() {
        if (instance == null) {
            instance = new EmancipationGridService();
        }
        return instance;
    }

    /**
     * Applies the player-side effects of {@code grid}: releases the held cube (DestroyCubes / Death / TeleportToAreaSpawn), destroys the player's
     * portals in the area (Death / TeleportToAreaSpawn / DestroyPortals), then kills the player (Death) or teleports them to the area spawn
     * (TeleportToAreaSpawn).
     */
    public void applyEffectsOnPlayer(Player player, EmancipationGrid grid) {
        if (player == null || grid == null) {
            return;
        }
        // Already dead players are skipped, so a second grid in the same tick neither fires the
        // event nor kills again.
        if (player.isDead() || player.getHealth() <= 0) {
            return;
        }
        if (isExemptFromGridEffects(player)) {
            // Exempt players get neither the event nor any effect.
            return;
        }
        // The event fires before any effect, and its outcome is not consulted here: the effects
        // below run regardless.
        Bukkit.getServer().getPluginManager().callEvent(new PlayerWalkedThroughEmancipationGridEvent(player, grid));

        // Release the held cube at the first contact, before the portals are destroyed.
        // When the release is cancelled, the cube stays in hand and the other effects still run.
        if (grid.isDestroyCubes() || grid.isDeath() || grid.isTeleportToAreaSpawn()) {
            // This runs before the portal step and before the kill or teleport, so the cube is
            // released while the player is still at the grid.
            releaseHeldCubeAtContact(player, grid);
        }

        final Area area = grid.getArea();

        if (grid.isDeath() || grid.isTeleportToAreaSpawn() || grid.isDestroyPortals()) {
            // Portals are destroyed before the death or teleport, and only those whose area
            // matches this grid's area.
            destroyPortalsForPlayerInArea(player.getUniqueId(), area.getAreaId());
        }

        // Death takes precedence: when both Death and TeleportToAreaSpawn are set, only the kill
        // happens.
        if (grid.isDeath()) {
            final Location areaSpawn = area.getAreaCheckpointLocation();
            // Without an area checkpoint, the Death effect sends only the error message and the
            // player is not killed.
            if (areaSpawn == null) {
                TranslationUtils.sendTranslatedMessage(player,
                        "errors.emancipation_grid_no_area_spawn");
            } else {
                // The metadata is set before setHealth(0) so that it is present when the death is handled,
                // and removed again if the kill fails.
                player.setMetadata(METADATA_KILLED_BY_GRID, new FixedMetadataValue(JaltaNoPlugin.getInstance(), true));
                try {
                    player.setHealth(0.0);
                } catch (Throwable t) {
                    player.removeMetadata(METADATA_KILLED_BY_GRID, JaltaNoPlugin.getInstance());
                    JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE,
                            "Emancipation Grid {0}: setHealth(0) raised: {1}",
                            new Object[]{grid.getComponentId(), t.getMessage()});
                }
            }
        } else if (grid.isTeleportToAreaSpawn()) {
            final Location areaSpawn = area.getAreaCheckpointLocation();
            if (areaSpawn == null) {
                TranslationUtils.sendTranslatedMessage(player,
                        "errors.emancipation_grid_no_area_spawn");
            } else {
                // The teleport uses cause PLUGIN.
                player.teleport(areaSpawn, PlayerTeleportEvent.TeleportCause.PLUGIN);
            }
        }
    }

    /**
     * Returns {@code true} for players that must bypass Emancipation Grid effects: null players, SPECTATOR / CREATIVE game modes, or
     * LEPlayers in edition mode.
     */
    public boolean isExemptFromGridEffects(Player player) {
        if (player == null) {
            return true;
        }
        GameMode gameMode = player.getGameMode();
        if (gameMode == GameMode.SPECTATOR || gameMode == GameMode.CREATIVE) {
            return true;
        }
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player);
        // A player without an LEPlayer or inventory manager is not exempt.
        return (lePlayer != null && lePlayer.getInventoryManager() != null && lePlayer.getInventoryManager().isInEditionMode());
    }

    /**
     * Applies the cube-side DestroyCubes effect of {@code grid} to {@code cube}. No-op when the effect is not enabled.
     */
    public void applyDestroyCubesEffect(Cube cube, EmancipationGrid grid) {
        // When DestroyCubes is off, no event fires either.
        if (cube == null || grid == null || !grid.isDestroyCubes()) {
            return;
        }
        Bukkit.getServer().getPluginManager().callEvent(new CubeHitEmancipationGridEvent(cube, grid));
        // The event fires before the destroy, and its outcome does not stop the destroy.
        CubeService.getInstance().destroyCube(cube, CubeDestroyReason.EMANCIPATION_GRID);
    }

    /**
     * Drops the cube the player is currently holding (if any) by routing through {@link CubeService#releaseCube(Cube, Player)}. Used by the
     * {@link #applyEffectsOnPlayer(Player, EmancipationGrid)} pre-effect pass for the DestroyCubes, Death and TeleportToAreaSpawn effects.
     * <p>
     * When the release is cancelled, a warning is logged, the cube stays in hand and the remaining effects proceed.
     */
    public void releaseHeldCubeAtContact(Player player, EmancipationGrid grid) {
        // player is not null-checked here; applyEffectsOnPlayer has already rejected null.
        Optional<Cube> heldOpt = CubeManager.getInstance().getCubeHeldBy(player.getUniqueId());
        if (heldOpt.isEmpty()) {
            return;
        }
        Cube held = heldOpt.get();
        boolean released = CubeService.getInstance().releaseCube(held, player);
        if (!released) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING,
                    "Emancipation Grid {0}: held cube release of player {1} was cancelled — effects proceed with cube still in hand.",
                    new Object[]{grid.getComponentId(), player.getName()});
        }
    }

    /**
     * Destroys the player's portals (if any) that belong to the area {@code areaId}, iterating the portal slots in {@link PortalType} order.
     */
    public void destroyPortalsForPlayerInArea(UUID playerUuid, int areaId) {
        PlayerPortals pp = PortalManager.getInstance().getPlayerPortals(playerUuid);
        if (pp == null) {
            return;
        }
        for (PortalType type : PortalType.values()) {
            Portal portal = pp.getPortal(type);
            if (portal == null) {
                continue;
            }
            // Portals of the player that belong to other areas are kept.
            if (portal.getArea().getAreaId() != areaId) {
                continue;
            }
            PortalManager.getInstance().destroyPortal(portal);
        }
    }

}
