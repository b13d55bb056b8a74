package eu.jaltano.component.cubedistributor.controller;

import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeCreationButton;
import eu.jaltano.component.cubedistributor.CubeDestroyReason;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubedistributor.CubeType;
import eu.jaltano.component.cubedistributor.event.CubeBeforeCreateEvent;
import eu.jaltano.component.cubedistributor.exception.CubeSpawnLocationBlockedException;
import eu.jaltano.component.cubedistributor.service.CubeService;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Controller for cube operations.
 */
public final class CubeController {

    /**
     * Static-only utility; instances are never created.
     */
    private CubeController() {
    }

    /**
     * A listener can veto creation through the before-create event. In that case nothing changes,
     * and any existing cube stays in place.
     */
    public static void dispenseCube(CubeDistributor input, CubeCreationButton inputButton, LEPlayer inputPlayer, boolean isEditingPuzzle) {
        CubeBeforeCreateEvent beforeCreateEvent = new CubeBeforeCreateEvent(input, inputButton);
        Bukkit.getServer().getPluginManager().callEvent(beforeCreateEvent);

        if (beforeCreateEvent.isCancelled()) {
            return;
        }

        // Clean up existing cube tied to this distributor if it exists
        Optional<Cube> existingCube = CubeManager.getInstance().getCubeFromDistributor(input);
        // A distributor keeps at most one cube, so its old cube is destroyed with reason REPLACED
        // before the new one is created. If creation then fails, the old cube is already gone.
        existingCube.ifPresent(cube -> CubeService.getInstance().destroyCube(cube, CubeDestroyReason.REPLACED));

        // Create new cube
        try {
            CubeService.getInstance().createCube(input);
        } catch (CubeSpawnLocationBlockedException e) {
            // inputPlayer may be null, for example when no player triggered the dispense. The
            // failure sound at the button still plays in that case.
            if (inputPlayer != null) {
                TranslationUtils.sendExceptionMessage(inputPlayer.getBukkitPlayer(), e);
            }
            SoundLauncher.playSound(inputButton.getComponentLocation(), PlaySoundCause.CUBE_BUTTON_FAILED);
        }
    }

    /**
     * A player who already holds a cube cannot grab another one; the call silently does nothing.
     */
    public static void grab(Cube inputCube, Player inputPlayer) {
        if (CubeManager.getInstance().isHolding(inputPlayer.getUniqueId())) {
            return;
        }

        if (inputCube.isHeld()) {
            // isHeld() is true here, so the holder Optional is present and get() cannot throw.
            UUID prevHolderUuid = inputCube.getHolder().get();
            Player prevHolder = Bukkit.getPlayer(prevHolderUuid);
            // An online previous holder goes through the normal release path. An offline one
            // cannot, so the holder link is cleared directly on both the cube and the manager to
            // keep them consistent.
            if (prevHolder != null) {
                CubeService.getInstance().releaseCube(inputCube, prevHolder);
            } else {
                inputCube.setHolder(Optional.empty());
                CubeManager.getInstance().setHolder(inputCube, null);
            }
        }

        boolean grabbed = CubeService.getInstance().grabCube(inputCube, inputPlayer);
        // Area stats count the action only when the grab actually happened, not when it was
        // refused.
        if (grabbed) {
            inputCube.getDistributor().getArea().getStats().onActionDone(inputPlayer.getUniqueId());
        }
    }

    public static void release(Cube inputCube, Player inputPlayer) {
        CubeService.getInstance().releaseCube(inputCube, inputPlayer);
    }

    /**
     * Delete the cubes at the block of the given location.
     * Optionally filter by cube type.
     *
     * @param blockLocation the location of the block
     * @param typeFilter nullable filter for cube type
     * @return the number of cubes deleted
     */
    public static int deleteCubesAtBlock(final Location blockLocation, final CubeType typeFilter) {
        return CubeService.getInstance().destroyCubesAtBlock(blockLocation, typeFilter);
    }

    /**
     * Delete the cubes within a 3D block region defined by two corners.
     * Optionally filter by cube type.
     *
     * @param world the world
     * @param minX min X coordinate
     * @param minY min Y coordinate
     * @param minZ min Z coordinate
     * @param maxX max X coordinate
     * @param maxY max Y coordinate
     * @param maxZ max Z coordinate
     * @param typeFilter nullable filter for cube type
     * @return the number of cubes deleted
     */
    public static int deleteCubesInRegion(final World world, final int minX, final int minY, final int minZ, final int maxX, final int maxY, final int maxZ, final CubeType typeFilter) {
        return CubeService.getInstance().destroyCubesInRegion(world, minX, minY, minZ, maxX, maxY, maxZ, typeFilter);
    }

    /**
     * Delete all held cubes held by any of the given players.
     * Optionally filter by cube type.
     *
     * @param holderUuids the holder UUIDs
     * @param typeFilter nullable filter for cube type
     * @return the number of cubes deleted
     */
    public static int deleteHeldCubes(final Collection<UUID> holderUuids, final CubeType typeFilter) {
        return CubeService.getInstance().destroyHeldCubes(holderUuids, typeFilter);
    }
}
