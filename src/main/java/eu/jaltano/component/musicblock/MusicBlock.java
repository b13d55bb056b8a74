package eu.jaltano.component.musicblock;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.songs.ISongModule;
import eu.jaltano.songs.SongModuleProvider;
import eu.jaltano.songs.internal.exception.SongNotFoundException;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Music block: while its condition is met, the players of its area hear its song (and the
 * players who come in later too). When the condition stops being met the song fades out.
 */
public final class MusicBlock extends AArmorStandComponent implements IDetectionComponent, IPlayerModifiableComponent {

    /** Longest fade-out of the song when the block turns off, in ticks. */
    private static final int FADE_OUT_TICKS = 40;

    private final ComponentArmorStand musicBlockAs = new ComponentArmorStand(this, "music_block");

    private String songFileName;
    private boolean loop;
    private boolean stopOnExit;

    private DetectionMode detectionMode = DetectionMode.DETECTION_PLAYERS;
    private int min = 1;
    private int max = Integer.MAX_VALUE;
    /** -1 until the first count is received. */
    private int nbActivated = -1;
    private boolean activated = false;
    private int targetActivableComponentId = -1;
    private boolean targetActivableInverted = false;
    private int minStateHoldTicks = 0;
    private int minConditionMetTicks = 0;

    /**
     * Loads a music block from storage.
     */
    public MusicBlock(Area area, int componentId, Location location, ComponentFace face, Rotation rotation, int min,
                      int max, String songFileName, boolean loop, boolean stopOnExit, DetectionMode detectionMode) {
        super(area, componentId, location, ComponentType.MUSIC_BLOCK, face, rotation);
        this.min = min;
        this.max = max;
        this.songFileName = songFileName;
        this.loop = loop;
        this.stopOnExit = stopOnExit;
        this.detectionMode = detectionMode;
    }

    /**
     * Creates a music block on a block face, playing the first song of the songs folder in a loop
     * as soon as a player is in the area, and stores it.
     */
    public MusicBlock(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.MUSIC_BLOCK, face);
        this.songFileName = firstSongFileName();
        this.loop = true;
        this.stopOnExit = true;
        dbCreate();
    }

    private static String firstSongFileName() {
        Optional<ISongModule> songModule = SongModuleProvider.getInstance().getSongModule();
        if (songModule.isPresent()) {
            try {
                return songModule.get().getSongFileName(0);
            } catch (SongNotFoundException ex) {
                // The songs folder is empty: the editor picks a song later.
            }
        }
        return "";
    }

    // ─── Song ───────────────────────────────────────────────────────────

    /**
     * @return the song's file name, without extension (for example: doom)
     */
    public String getSongFileName() {
        return songFileName;
    }

    /**
     * Changes the song and stores it; the players hearing the block get the new song next.
     *
     * @param songFileName the song's file name, without extension
     */
    public void setSongFileName(String songFileName) {
        this.songFileName = songFileName;
        dbUpdate();
        propagateOptions();
    }

    /**
     * @return true if the song starts again when it ends
     */
    public boolean isLoop() {
        return loop;
    }

    /**
     * @param loop true to play the song again when it ends
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
        dbUpdate();
        propagateOptions();
    }

    /**
     * @return true if the song stops for a player who leaves the area
     */
    public boolean isStopOnExit() {
        return stopOnExit;
    }

    /**
     * @param stopOnExit true to stop the song for a player who leaves the area
     */
    public void setStopOnExit(boolean stopOnExit) {
        this.stopOnExit = stopOnExit;
        dbUpdate();
        propagateOptions();
    }

    /**
     * A player came into the area: they hear the song if the block is on.
     *
     * @param player the player who came in
     */
    public void onPlayerEnteredArea(Player player) {
        if (activated) {
            startSong(player);
        }
    }

    private Set<Player> getPlayersInside() {
        return AreaPlayerComputingService.getInstance().getPlayersInsideAreaPerAreaId(area.getAreaId());
    }

    private void startSong(Player player) {
        Optional<ISongModule> songModule = SongModuleProvider.getInstance().getSongModule();
        if (songModule.isEmpty() || songFileName == null || songFileName.isEmpty()) {
            return;
        }
        try {
            songModule.get().startSong(player, songFileName, loop, stopOnExit);
        } catch (SongNotFoundException ex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(
                    "Music block {0}: song ''{1}'' not found in the songs folder.", componentId, songFileName);
        }
    }

    private void propagateOptions() {
        if (!activated) {
            return;
        }
        SongModuleProvider.getInstance().getSongModule().ifPresent(songModule ->
                getPlayersInside().forEach(player -> songModule.propagateOptions(player, songFileName, loop, stopOnExit)));
    }

    private void fadeOutForPlayersInside() {
        SongModuleProvider.getInstance().getSongModule().ifPresent(songModule ->
                getPlayersInside().forEach(player -> songModule.fadeOut(player, FADE_OUT_TICKS)));
    }

    // ─── Detection ──────────────────────────────────────────────────────

    @Override
    public boolean isActivated() {
        return activated;
    }

    /**
     * Turning on starts the song for the players inside; turning off fades it out.
     */
    @Override
    public void setActivated(boolean activated) {
        if (this.activated == activated) {
            return;
        }
        this.activated = activated;
        showOrUpdateComponent();
        if (activated) {
            getPlayersInside().forEach(this::startSong);
        } else {
            fadeOutForPlayersInside();
        }
    }

    @Override
    public boolean isConditionMet() {
        if (detectionMode == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
            // The count is 1 while the target is in the wanted state, 0 otherwise.
            return nbActivated > 0;
        }
        return min <= nbActivated && nbActivated <= max;
    }

    @Override
    public void setNbActivated(int nbActivated) {
        this.nbActivated = nbActivated;
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        dbUpdate();
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public void setMin(int min) {
        this.min = min;
        dbUpdate();
    }

    @Override
    public DetectionMode getDetectionMode() {
        return detectionMode;
    }

    /**
     * Modes kept for areas or for laser senders are refused.
     */
    @Override
    public void changeMode(DetectionMode mode) {
        if (mode.isSpecificToAreas() || mode.isSpecificToLaserSender()) {
            throw new UnsupportedOperationException();
        }
        this.detectionMode = mode;
        dbUpdate();
    }

    @Override
    public int getTargetActivableComponentId() {
        return targetActivableComponentId;
    }

    @Override
    public void setTargetActivableComponentId(int targetActivableComponentId) {
        if (this.targetActivableComponentId == targetActivableComponentId) {
            return;
        }
        this.targetActivableComponentId = targetActivableComponentId;
        dbUpdate();
    }

    @Override
    public boolean isTargetActivableInverted() {
        return targetActivableInverted;
    }

    @Override
    public void setTargetActivableInverted(boolean targetActivableInverted) {
        if (this.targetActivableInverted == targetActivableInverted) {
            return;
        }
        this.targetActivableInverted = targetActivableInverted;
        dbUpdate();
    }

    @Override
    public int getMinStateHoldTicks() {
        return minStateHoldTicks;
    }

    @Override
    public void setMinStateHoldTicks(int minStateHoldTicks) {
        int clamped = Math.max(0, Math.min(MAX_DURATION_TICKS, minStateHoldTicks));
        if (clamped == this.minStateHoldTicks) {
            return;
        }
        this.minStateHoldTicks = clamped;
        dbUpdate();
    }

    @Override
    public int getMinConditionMetTicks() {
        return minConditionMetTicks;
    }

    @Override
    public void setMinConditionMetTicks(int minConditionMetTicks) {
        int clamped = Math.max(0, Math.min(MAX_DURATION_TICKS, minConditionMetTicks));
        if (clamped == this.minConditionMetTicks) {
            return;
        }
        this.minConditionMetTicks = clamped;
        dbUpdate();
    }

    // ─── Component ──────────────────────────────────────────────────────

    /**
     * The block glows while it plays.
     */
    @Override
    public void showOrUpdateComponent() {
        Location baseLocation = getArmorStandLocationWithOffsets(
                getDefaultArmorStandBaseLocation(componentLocation, componentFace),
                ArmorStandItemOffset.HEAD, rotationCurrent);
        updateComponentArmorStand(musicBlockAs, baseLocation, rotationCurrent, Item.MUSIC_BLOCK, activated, false, null);
    }

    @Override
    public void activateComponent() {
        nbActivated = 0;
    }

    /**
     * The song fades out for the players still inside.
     */
    @Override
    public void deactivateComponent() {
        if (activated) {
            fadeOutForPlayersInside();
        }
        nbActivated = 0;
        activated = false;
    }

    /**
     * The block stops the lasers that reach it.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }
}
