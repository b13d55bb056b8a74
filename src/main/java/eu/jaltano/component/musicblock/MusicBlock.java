package eu.jaltano.component.musicblock;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IDetectionStateComponent;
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
public final class MusicBlock extends AArmorStandComponent implements IDetectionStateComponent, IPlayerModifiableComponent {

    /** Longest fade-out of the song when the block turns off, in ticks. */
    private static final int FADE_OUT_TICKS = 40;

    private final ComponentArmorStand musicBlockAs = new ComponentArmorStand(this, "music_block");

    private String songFileName;
    private boolean loop;
    private boolean stopOnExit;

    private final DetectionState detectionState;

    /**
     * Loads a music block from storage.
     */
    public MusicBlock(Area area, int componentId, Location location, ComponentFace face, Rotation rotation, int min,
                      int max, String songFileName, boolean loop, boolean stopOnExit, DetectionMode detectionMode) {
        super(area, componentId, location, ComponentType.MUSIC_BLOCK, face, rotation);
        this.songFileName = songFileName;
        this.loop = loop;
        this.stopOnExit = stopOnExit;
        this.detectionState = new DetectionState(detectionMode, min, max);
    }

    /**
     * Creates a music block on a block face, playing the first song of the songs folder in a loop
     * as soon as a player is in the area, and stores it.
     */
    public MusicBlock(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.MUSIC_BLOCK, face);
        // An empty name stands for no song. startSong skips it until the editor picks one.
        this.songFileName = firstSongFileName();
        this.loop = true;
        this.stopOnExit = true;
        // On while at least one player is in the area (minimum 1, no upper bound), as the class
        // comment promises.
        this.detectionState = new DetectionState(DetectionMode.DETECTION_PLAYERS, 1, Integer.MAX_VALUE);
        // Stored only after every field is set, so the new row holds these defaults.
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
        // Stored first, then pushed to the players inside. While the block is off nothing is
        // pushed.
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
        // A player who arrives while the block is off hears nothing until it turns on.
        if (isActivated()) {
            startSong(player);
        }
    }

    private Set<Player> getPlayersInside() {
        return AreaPlayerComputingService.getInstance().getPlayersInsideAreaPerAreaId(area.getAreaId());
    }

    private void startSong(Player player) {
        Optional<ISongModule> songModule = SongModuleProvider.getInstance().getSongModule();
        // Without the song module or a song name nothing plays and nothing is logged.
        if (songModule.isEmpty() || songFileName == null || songFileName.isEmpty()) {
            return;
        }
        try {
            songModule.get().startSong(player, songFileName, loop, stopOnExit);
        } catch (SongNotFoundException ex) {
            // The doubled quotes print as one quote in this {0}-style pattern. A single quote
            // would stop the placeholders being filled in.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(
                    "Music block {0}: song ''{1}'' not found in the songs folder.", componentId, songFileName);
        }
    }

    private void propagateOptions() {
        // Nobody hears the block while it is off, so there are no players to update.
        if (!isActivated()) {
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
    public DetectionState getDetectionState() {
        return detectionState;
    }

    /**
     * Turning on starts the song for the players inside; turning off fades it out.
     */
    @Override
    public void setActivated(boolean activated) {
        // A repeated state neither restarts the song nor fades it out a second time.
        if (isActivated() == activated) {
            return;
        }
        // The state changes before the redraw, so the glow follows the new state.
        detectionState.setActivated(activated);
        showOrUpdateComponent();
        if (activated) {
            getPlayersInside().forEach(this::startSong);
        } else {
            fadeOutForPlayersInside();
        }
    }

    // ─── Component ──────────────────────────────────────────────────────

    /**
     * The block glows while it plays.
     */
    @Override
    public void showOrUpdateComponent() {
        showHeadItem(musicBlockAs, Item.MUSIC_BLOCK, isActivated());
    }

    @Override
    public void activateComponent() {
        // Each run starts counting from zero.
        detectionState.setNbActivated(0);
    }

    /**
     * The song fades out for the players still inside.
     */
    @Override
    public void deactivateComponent() {
        // Checked before the reset below clears the state. After it the block would never read as
        // playing, and the song would not fade.
        if (isActivated()) {
            fadeOutForPlayersInside();
        }
        detectionState.reset();
    }

    /**
     * The block stops the lasers that reach it.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // The laser ends at the collision point and nothing leaves the block.
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }
}
