package eu.jaltano.multilevelrace.service;

import eu.jaltano.multilevelrace.RunGroup;

import java.util.Locale;
import java.util.StringJoiner;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Plain-text labels shown on race scoreboards, broadcasts and leaderboards.
 */
public final class RaceLabels {

    /**
     * Width of {@code multi_level_race_result.group_label}, which stores {@link #groupLabel}.
     */
    private static final int MAX_GROUP_LABEL_LENGTH = 128;

    /**
     * The class holds static helpers only.
     */
    private RaceLabels() {
    }

    /**
     * Names a group by its members, in joining order, e.g. {@code "Alice, Bob"}. A member whose
     * name the server does not know shows as the first 8 characters of its UUID; a group with no
     * member shows as {@code "#<copy index>"}. The label is cut to 128 characters.
     *
     * @param group the group to name
     * @return the label
     */
    public static String groupLabel(RunGroup group) {
        // A group with no member and copy index 3 shows as "#3".
        if (group.getMembers().isEmpty()) {
            return "#" + group.getCopyIndex();
        }
        StringJoiner names = new StringJoiner(", ");
        for (UUID uuid : group.getMembers()) {
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            // The name is null for a player this server never saw; the UUID prefix keeps such
            // members apart.
            String name = player == null ? null : player.getName();
            names.add(name != null ? name : uuid.toString().substring(0, 8));
        }
        String label = names.toString();
        // The cut can fall in the middle of a name.
        return label.length() > MAX_GROUP_LABEL_LENGTH ? label.substring(0, MAX_GROUP_LABEL_LENGTH) : label;
    }

    /**
     * Formats a race time to the millisecond: {@code m:ss.SSS} under an hour ({@code 75004} gives
     * {@code "1:15.004"}), {@code h:mm:ss.SSS} from an hour on. Negative values show as zero.
     *
     * @param ms the duration in milliseconds
     * @return the formatted duration
     */
    public static String formatDuration(long ms) {
        long total = Math.max(0L, ms);
        // Example: 3723004 ms is 1 h, 2 min, 3 s and 4 ms, shown as "1:02:03.004".
        long hours = total / 3_600_000L;
        // The % 60 drops whole hours, keeping minutes in 0..59.
        long minutes = total / 60_000L % 60;
        long seconds = total / 1000L % 60;
        long millis = total % 1000L;
        if (hours > 0) {
            // Locale.ROOT keeps plain digits whatever the server's default locale is.
            return String.format(Locale.ROOT, "%d:%02d:%02d.%03d", hours, minutes, seconds, millis);
        }
        return String.format(Locale.ROOT, "%d:%02d.%03d", minutes, seconds, millis);
    }
}
