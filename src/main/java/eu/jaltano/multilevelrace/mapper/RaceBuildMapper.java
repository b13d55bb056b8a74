/*
 * Translates a race Build to and from its database row entity, flattening the state enum, the lock
 * owner and two optional Bukkit locations into plain strings and numbers. Each location is stored
 * as a world UID plus coordinates, yaw and pitch. Locations are rebuilt only when that world is
 * loaded on the server. A field added to one direction needs the matching step in the other, or it
 * is lost on reload.
 */
package eu.jaltano.multilevelrace.mapper;

import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.PlayersPerCopy;
import eu.jaltano.multilevelrace.entity.RaceBuildEntity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public final class RaceBuildMapper {

    private RaceBuildMapper() {
    }

    public static RaceBuildEntity toEntity(Build build) {
        RaceBuildEntity e = new RaceBuildEntity();
        e.setId(build.getId());
        e.setName(build.getName());
        // State is stored by enum constant name and read back with valueOf, so renaming a
        // BuildState constant makes existing rows unreadable.
        e.setState(build.getState().name());
        // Only the player count is kept; toBuild turns it back into PlayersPerCopy through
        // fromCount.
        e.setPlayersPerCopy(build.getPlayersPerCopy().getCount());
        e.setCopiesCount(build.getCopiesCount());
        // A null lock owner stays null in the entity rather than becoming a string.
        e.setLockedBy(build.getLockedBy() == null ? null : build.getLockedBy().toString());
        e.setLastRunIndex(build.getLastRunIndex());

        Location origin = build.getOriginLocation();
        // A missing location, or one whose world is null, leaves every origin column unset, which
        // toBuild reads back as no origin.
        if (origin != null && origin.getWorld() != null) {
            // The world is saved by UID so that toBuild can look it up again with
            // Bukkit.getWorld(UUID).
            e.setOriginWorld(origin.getWorld().getUID().toString());
            e.setOriginX(origin.getX());
            e.setOriginY(origin.getY());
            e.setOriginZ(origin.getZ());
            e.setOriginYaw(origin.getYaw());
            e.setOriginPitch(origin.getPitch());
        }

        Location anchor = build.getSpawnAnchorLocation();
        if (anchor != null && anchor.getWorld() != null) {
            e.setSpawnAnchorWorld(anchor.getWorld().getUID().toString());
            e.setSpawnAnchorX(anchor.getX());
            e.setSpawnAnchorY(anchor.getY());
            e.setSpawnAnchorZ(anchor.getZ());
            e.setSpawnAnchorYaw(anchor.getYaw());
            e.setSpawnAnchorPitch(anchor.getPitch());
        }

        return e;
    }

    public static Build toBuild(RaceBuildEntity e) {
        UUID lockedBy = e.getLockedBy() == null ? null : UUID.fromString(e.getLockedBy());

        Location origin = null;
        // Both the world and the X column must be present; Y and Z are written together with X in
        // toEntity.
        if (e.getOriginWorld() != null && e.getOriginX() != null) {
            // UUID.fromString throws on a malformed world string, while a world that is not loaded
            // yields null and leaves origin null.
            World w = Bukkit.getWorld(UUID.fromString(e.getOriginWorld()));
            if (w != null) {
                // A missing yaw or pitch defaults to 0.
                origin = new Location(w,
                        e.getOriginX(), e.getOriginY(), e.getOriginZ(),
                        e.getOriginYaw() == null ? 0f : e.getOriginYaw(),
                        e.getOriginPitch() == null ? 0f : e.getOriginPitch());
            }
        }

        Location anchor = null;
        if (e.getSpawnAnchorWorld() != null && e.getSpawnAnchorX() != null) {
            World w = Bukkit.getWorld(UUID.fromString(e.getSpawnAnchorWorld()));
            if (w != null) {
                anchor = new Location(w,
                        e.getSpawnAnchorX(), e.getSpawnAnchorY(), e.getSpawnAnchorZ(),
                        e.getSpawnAnchorYaw() == null ? 0f : e.getSpawnAnchorYaw(),
                        e.getSpawnAnchorPitch() == null ? 0f : e.getSpawnAnchorPitch());
            }
        }

        // BuildState.valueOf throws IllegalArgumentException if the stored state does not name a
        // constant.
        Build build = new Build(
                e.getId(),
                e.getName(),
                BuildState.valueOf(e.getState()),
                PlayersPerCopy.fromCount(e.getPlayersPerCopy()),
                e.getCopiesCount(),
                lockedBy,
                e.getLastRunIndex(),
                origin,
                anchor);

        return build;
    }
}
