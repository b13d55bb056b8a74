/*
 * Shows a color wheel image on a 2×2 block wall of client-side maps in front of one player, and
 * removes it once the player leaves or turns away. create loads the image, places the wall facing
 * the player, spawns it only for that player, draws the image with Floyd–Steinberg dithering, and
 * starts a repeating check. When the image fails to load or any MapEngine step throws, create
 * sends a chat color fallback and returns null. Both the repeating check and player disconnects go
 * through ComponentInfoDisplayManager.dismiss, which removes the manager's entry and calls
 * destroy.
 */
package eu.jaltano.componentinfo.display;

import de.pianoman911.mapengine.api.MapEngineApi;
import de.pianoman911.mapengine.api.clientside.IMapDisplay;
import de.pianoman911.mapengine.api.drawing.IDrawingSpace;
import de.pianoman911.mapengine.api.util.Converter;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.dependency.mapengine.MapEngineIntegration;
import eu.jaltano.componentinfo.ComponentInfoTargetData;
import eu.jaltano.componentinfo.service.ColorWheelImageService;
import eu.jaltano.componentinfo.service.ComponentInfoChatService;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BlockVector;
import org.bukkit.util.Vector;

class ComponentInfoMapDisplay {

    private final UUID playerUUID;
    /**
     * Cloned so the stored trigger position stays independent of the player's live location.
     */
    private final Location triggerLocation;
    private final Vector triggerLookDirection;

    /**
     * Set to null by destroy, so a second destroy does nothing.
     */
    private IMapDisplay mapDisplay;
    /**
     * -1 means no repeating task is scheduled.
     */
    private int taskId = -1;

    private ComponentInfoMapDisplay(final UUID playerUUID,
                                    final Location triggerLocation,
                                    final Vector triggerLookDirection,
                                    final IMapDisplay mapDisplay) {
        this.playerUUID = playerUUID;
        this.triggerLocation = triggerLocation;
        this.triggerLookDirection = triggerLookDirection;
        this.mapDisplay = mapDisplay;
    }

    @Nullable
    static ComponentInfoMapDisplay create(final Player player, final ComponentInfoTargetData data) {
        final UUID playerUUID = player.getUniqueId();
        final Location triggerLocation = player.getLocation().clone();
        // Normalized because shouldDismiss only uses the sign of a dot product with the current
        // look direction.
        final Vector triggerLookDirection = player.getLocation().getDirection().normalize();

        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE, "ComponentInfoMapDisplay.create() called for player {0}, color={1}", player.getName(), data.laserColor());

        final BufferedImage image;
        try {
            // Both an IOException and a null image lead to the chat fallback and a null result.
            image = ColorWheelImageService.getInstance().getImage(data.laserColor(), player);
        } catch (final IOException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe(
                    "Failed to load color wheel image for player " + player.getName(), e);
            player.sendMessage(ComponentInfoChatService.getInstance()
                    .buildColorFallback(data.laserColor(), data.colorName()));
            return null;
        }
        if (image == null) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE, "Color wheel image is null for player {0}", player.getName());
            player.sendMessage(ComponentInfoChatService.getInstance()
                    .buildColorFallback(data.laserColor(), data.colorName()));
            return null;
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE, "Color wheel image loaded: {0}x{1}", image.getWidth(), image.getHeight());

        // Catches any exception from positioning, spawning or drawing, so a MapEngine failure
        // falls back to chat instead of propagating to the caller.
        try {
            final MapPosition pos = calculateMapPosition(player);
            final MapEngineApi api = MapEngineIntegration.getInstance().getApi();

            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE, "MapEngine createBasic: cornerA={0}, cornerB={1}, facing={2}", pos.cornerA(), pos.cornerB(), pos.facing());

            final IMapDisplay mapDisplay = api.displayProvider().createBasic(
                    pos.cornerA(),
                    pos.cornerB(),
                    pos.facing()
            );
            mapDisplay.spawn(player);

            final IDrawingSpace input = api.pipeline().createDrawingSpace(mapDisplay);
            input.image(image, 0, 0);
            // Receiver, converter and buffering are set before flush so they apply to this first
            // send.
            input.ctx().addReceiver(player);
            input.ctx().converter(Converter.FLOYD_STEINBERG);
            input.ctx().buffering(true);
            input.flush();

            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE, "MapEngine display spawned and flushed for player {0}", player.getName());

            final ComponentInfoMapDisplay display = new ComponentInfoMapDisplay(
                    playerUUID, triggerLocation, triggerLookDirection, mapDisplay);

            // Started only after the object exists, so the task id is stored on this instance and
            // destroy can cancel it.
            display.startDismissalTask();

            return display;
        } catch (final Exception e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe(
                    "Failed to display color wheel map for player " + player.getName(), e);
            player.sendMessage(ComponentInfoChatService.getInstance()
                    .buildColorFallback(data.laserColor(), data.colorName()));
            return null;
        }
    }

    /**
     * Cancels the timer first so it cannot fire again on a torn-down display. The map is despawned
     * only for an online player, because getPlayer returns null otherwise, and it is destroyed
     * either way.
     */
    void destroy() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }

        if (mapDisplay != null) {
            final Player p = Bukkit.getPlayer(playerUUID);
            if (p != null) {
                mapDisplay.despawn(p);
            }
            mapDisplay.destroy();
            mapDisplay = null;
        }
    }

    /**
     * The first check runs after 10 ticks and then every 20 ticks. Dismissing through the manager
     * removes its entry and calls destroy, which cancels this task.
     */
    private void startDismissalTask() {
        final BukkitTask task = Bukkit.getScheduler().runTaskTimer(
                JaltaNoPlugin.getInstance(),
                () -> {
                    final Player p = Bukkit.getPlayer(playerUUID);
                    if (p == null || !p.isOnline()) {
                        ComponentInfoDisplayManager.getInstance().dismiss(playerUUID);
                        return;
                    }
                    if (shouldDismiss(p)) {
                        ComponentInfoDisplayManager.getInstance().dismiss(playerUUID);
                    }
                },
                10L,
                20L
        );
        taskId = task.getTaskId();
    }

    private boolean shouldDismiss(final Player p) {
        // Distances cannot be measured across worlds
        if (!p.getWorld().equals(triggerLocation.getWorld())) {
            return true;
        }
        // Squared distance avoids a square root; a value above 4.0 means more than 2 blocks away,
        // so a step of 3 blocks (9) dismisses.
        if (p.getLocation().distanceSquared(triggerLocation) > 4.0) {
            return true;
        }
        // Both vectors are unit length, so the dot product is the cosine of the turn angle; a
        // negative value means the player turned more than 90 degrees from the original view.
        final double dot = p.getLocation().getDirection().dot(triggerLookDirection);
        return dot < 0;
    }

    private static MapPosition calculateMapPosition(final Player player) {
        // Normalizes yaw to the range 0 to 360; for example, -90 % 360 is -90, plus 360 is 270,
        // which selects the WEST branch.
        float yaw = player.getLocation().getYaw() % 360;
        if (yaw < 0) yaw += 360;

        final BlockFace facing;
        final Vector lookDirection;

        // The chosen face points back toward the player, opposite lookDirection; yaw 0 looks along
        // +Z, so the wall faces NORTH one block further along Z.
        if (yaw >= 315 || yaw < 45) {
            facing = BlockFace.NORTH;
            lookDirection = new Vector(0, 0, 1);
        } else if (yaw >= 45 && yaw < 135) {
            facing = BlockFace.EAST;
            lookDirection = new Vector(-1, 0, 0);
        } else if (yaw >= 135 && yaw < 225) {
            facing = BlockFace.SOUTH;
            lookDirection = new Vector(0, 0, -1);
        } else {
            facing = BlockFace.WEST;
            lookDirection = new Vector(1, 0, 0);
        }

        final int centerX = player.getLocation().getBlockX() + (int) lookDirection.getX();
        // Casting truncates eye height before subtracting 2; an eye Y of 65.62 gives 63, so the
        // wall spans Y 63 to 64.
        final int centerY = (int) player.getEyeLocation().getY() - 2;
        final int centerZ = player.getLocation().getBlockZ() + (int) lookDirection.getZ();

        final BlockVector cornerA;
        final BlockVector cornerB;

        // The wall is two blocks wide along X for north and south facing, and along Z otherwise; a
        // center at (10,63,5) facing NORTH gives corners (9,63,5) and (10,64,5).
        if (facing == BlockFace.NORTH || facing == BlockFace.SOUTH) {
            cornerA = new BlockVector(centerX - 1, centerY, centerZ);
            cornerB = new BlockVector(centerX, centerY + 1, centerZ);
        } else {
            cornerA = new BlockVector(centerX, centerY, centerZ - 1);
            cornerB = new BlockVector(centerX, centerY + 1, centerZ);
        }

        return new MapPosition(cornerA, cornerB, facing);
    }

    private record MapPosition(BlockVector cornerA, BlockVector cornerB, BlockFace facing) {}

}
