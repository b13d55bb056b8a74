package eu.jaltano.component.mirrorchest;

import eu.jaltano.common.items.LasersColor;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility class to serialize/deserialize MirrorChest multi-color content.
 * <p>
 * Multi-color format: "WHITE:3;RED:1;PORTAL_GUN:1"
 * A string without any valid entry (e.g. "") is read as WHITE:1.
 */
public final class MirrorChestContentSerializer {

    private MirrorChestContentSerializer() {
    }

    /**
     * Holds both the mirror quantities and the Portal Gun state of a MirrorChest.
     */
    public record MirrorChestContent(
            Map<LasersColor, Integer> mirrorContent,
            boolean portalGunEnabled
    ) {
    }

    /**
     * Serializes a MirrorChest content map and Portal Gun state to a DB string in color order.
     *
     * @param content map of LasersColor to quantity
     * @param portalGunEnabled whether the Portal Gun is enabled
     * @return serialized string like "WHITE:3;RED:1;PORTAL_GUN:1"
     */
    public static String serialize(Map<LasersColor, Integer> content, boolean portalGunEnabled) {
        StringBuilder sb = new StringBuilder();
        // Sorting by enum ordinal makes the output independent of the map's iteration order, so
        // equal content always serializes to the same string.
        content.entrySet().stream()
                .sorted(Comparator.comparingInt(e -> e.getKey().ordinal()))
                .forEach(e -> {
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(e.getKey().name()).append(":").append(e.getValue());
                });
        // Portal Gun is appended last and only when enabled; an absent entry deserializes as
        // disabled.
        if (portalGunEnabled) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append("PORTAL_GUN:1");
        }
        return sb.toString();
    }

    /**
     * Deserializes a MirrorChest content string from DB to a MirrorChestContent record.
     * Only quantities between 1 and 99 are kept. If no color and no Portal Gun
     * is found, the content defaults to WHITE:1.
     *
     * @param raw the raw content string from DB
     * @return MirrorChestContent with mirror quantities and portal gun state, never null
     */
    public static MirrorChestContent deserialize(String raw) {
        Map<LasersColor, Integer> result = new LinkedHashMap<>();
        boolean portalGun = false;
        // An empty or malformed string gives no valid entry, so it ends up as the WHITE:1 default
        // below; a null raw string throws here.
        for (String entry : raw.split(";")) {
            String[] parts = entry.split(":");
            // Entries without exactly one colon, such as "RED" or "RED:1:2", are skipped silently.
            if (parts.length != 2) {
                continue;
            }
            if ("PORTAL_GUN".equals(parts[0])) {
                // Any value other than "1", for example "PORTAL_GUN:0", disables the gun, and a
                // later PORTAL_GUN entry overrides an earlier one.
                portalGun = "1".equals(parts[1]);
                continue;
            }
            // NumberFormatException is a subclass of IllegalArgumentException, so the single catch
            // covers both unknown color names and non-numeric quantities.
            try {
                LasersColor color = LasersColor.valueOf(parts[0]);
                int quantity = Integer.parseInt(parts[1]);
                // Out-of-range quantities such as 0 or 100 are dropped rather than clamped; a
                // duplicate color keeps the last valid value.
                if (quantity >= 1 && quantity <= 99) {
                    result.put(color, quantity);
                }
            } catch (IllegalArgumentException e) {
                // skip invalid colors or quantities
            }
        }

        // The default applies only when nothing usable was found; "PORTAL_GUN:1" alone stays with
        // an empty color map.
        if (result.isEmpty() && !portalGun) {
            // No valid entry: default content
            result.put(LasersColor.WHITE, 1);
        }

        return new MirrorChestContent(result, portalGun);
    }

    /**
     * Checks if a raw content string is in multi-color format (contains ":").
     *
     * @param raw the raw content string
     * @return true if it appears to be multi-color format
     */
    public static boolean isMultiColorFormat(String raw) {
        // Only tests for a colon, so a null string or one with no colon is reported as not
        // multi-color.
        return raw != null && raw.contains(":");
    }
}
