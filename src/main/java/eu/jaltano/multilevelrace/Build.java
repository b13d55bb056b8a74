/*
 * Mutable model of a race build: its name, lifecycle state, group size, number of copies, lock
 * owner, run counter, two world locations and ordered levels. One constructor makes a fresh draft
 * with no id; the other rebuilds a build from stored values including its id. Every field except
 * name and levels has a setter. In both constructors the level list starts empty, and callers fill
 * it through the list that getLevels returns.
 */
package eu.jaltano.multilevelrace;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

public class Build {
    /**
     * Null after the draft constructor until setId assigns it; the full constructor takes it as
     * given.
     */
    private Integer id;
    private final String name;
    private BuildState state;
    private PlayersPerCopy playersPerCopy;
    private int copiesCount;
    private UUID lockedBy;
    private int lastRunIndex;
    private Location originLocation;
    private Location spawnAnchorLocation;
    /**
     * The reference is final but the list is mutable and shared with getLevels callers.
     */
    private final List<BuildLevel> levels;

    /**
     * A new build starts in DRAFT with no id, no lock, lastRunIndex 0 and both locations null.
     */
    public Build(String name, PlayersPerCopy playersPerCopy, int copiesCount) {
        this.name = name;
        this.state = BuildState.DRAFT;
        this.playersPerCopy = playersPerCopy;
        this.copiesCount = copiesCount;
        this.lockedBy = null;
        this.lastRunIndex = 0;
        this.originLocation = null;
        this.spawnAnchorLocation = null;
        this.levels = new ArrayList<>();
    }

    /**
     * Sets every stored field from the arguments, but levels still starts empty and must be added
     * afterwards.
     */
    public Build(Integer id, String name, BuildState state, PlayersPerCopy playersPerCopy, int copiesCount,
            UUID lockedBy, int lastRunIndex, Location originLocation, Location spawnAnchorLocation) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.playersPerCopy = playersPerCopy;
        this.copiesCount = copiesCount;
        this.lockedBy = lockedBy;
        this.lastRunIndex = lastRunIndex;
        this.originLocation = originLocation;
        this.spawnAnchorLocation = spawnAnchorLocation;
        this.levels = new ArrayList<>();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public BuildState getState() {
        return state;
    }

    public void setState(BuildState state) {
        this.state = state;
    }

    public PlayersPerCopy getPlayersPerCopy() {
        return playersPerCopy;
    }

    public void setPlayersPerCopy(PlayersPerCopy playersPerCopy) {
        this.playersPerCopy = playersPerCopy;
    }

    public int getCopiesCount() {
        return copiesCount;
    }

    public void setCopiesCount(int copiesCount) {
        this.copiesCount = copiesCount;
    }

    public UUID getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(UUID lockedBy) {
        this.lockedBy = lockedBy;
    }

    public int getLastRunIndex() {
        return lastRunIndex;
    }

    public void setLastRunIndex(int lastRunIndex) {
        this.lastRunIndex = lastRunIndex;
    }

    public Location getOriginLocation() {
        return originLocation;
    }

    public void setOriginLocation(Location originLocation) {
        this.originLocation = originLocation;
    }

    public Location getSpawnAnchorLocation() {
        return spawnAnchorLocation;
    }

    public void setSpawnAnchorLocation(Location spawnAnchorLocation) {
        this.spawnAnchorLocation = spawnAnchorLocation;
    }

    /**
     * Returns the live list, not a copy, so adding to or removing from it changes this build.
     */
    public List<BuildLevel> getLevels() {
        return levels;
    }
}
