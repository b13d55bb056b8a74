package eu.jaltano.betonquest.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * Utility class for BetonQuest integration operations.
 * Provides safe parsing utilities and location conversion helpers.
 */
public final class BetonQuestUtils {

    // Location format constants
    private static final String LOCATION_SEPARATOR = ";";
    private static final int EXPECTED_LOCATION_PARTS = 4;
    private static final int EXPECTED_LOCATION_PARTS_WITH_ROTATION = 6;

    private BetonQuestUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Safely converts a string to Double with error handling.
     *
     * @param stringValue The input string to convert
     * @return Double value or null if conversion fails
     */
    public static Double toDouble(final String stringValue) {
        // Null, empty or blank input yields null rather than an exception; callers must test for
        // null.
        if (stringValue == null || stringValue.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(stringValue.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Converts a string to boolean.
     * Supported true values: "true", "1", "yes" (case insensitive)
     * Supported false values: "false", "0", "no" (case insensitive)
     *
     * @param stringValue The input string to convert
     * @return boolean value
     * @throws IllegalArgumentException if the string is not a valid boolean representation
     */
    public static boolean toBoolean(final String stringValue) {
        // Null input throws NullPointerException, not IllegalArgumentException. Trimming and
        // lowercasing make " YES " read as true.
        final String normalizedValue = stringValue.trim().toLowerCase();

        final boolean isTrue = normalizedValue.equals("true") || normalizedValue.equals("1") || normalizedValue.equals("yes");
        final boolean isFalse = normalizedValue.equals("false") || normalizedValue.equals("0") || normalizedValue.equals("no");

        if (!isTrue && !isFalse) {
            throw new IllegalArgumentException("Invalid boolean string: " + stringValue);
        }

        return isTrue;
    }

    /**
     * Converts a string in format "x;y;z;world" to a Bukkit Location object.
     * Optional yaw and pitch can be appended: "x;y;z;world;yaw;pitch"
     *
     * @param locationString String in format "x;y;z;world" or "x;y;z;world;yaw;pitch"
     * @return Location object with specified coordinates and world
     * @throws IllegalArgumentException If the format is invalid, world doesn't exist, or coordinates are invalid
     * @throws NumberFormatException    If yaw or pitch are not valid numbers
     */
    public static Location stringToLocation(final String locationString) {
        // Validate input
        if (locationString == null || locationString.trim().isEmpty()) {
            // Blank input is rejected here so that split never runs on it.
            throw new IllegalArgumentException("Location string cannot be null or empty");
        }

        // Split into parts
        String trimmedString = locationString.trim();
        // split drops trailing empty strings, so "1;2;3;world;" has 4 parts and passes, while ";;"
        // yields fewer parts and is rejected by validateLocationFormat.
        String[] parts = trimmedString.split(LOCATION_SEPARATOR);

        // Validate format
        validateLocationFormat(parts, locationString);

        // The world is resolved before the coordinates, so an unknown world is reported even when
        // the coordinates are also bad.
        World world = getWorldOrThrow(parts[3]);

        // Parse coordinates
        Double x = getCoordinateOrThrow(parts[0], "X", locationString);
        Double y = getCoordinateOrThrow(parts[1], "Y", locationString);
        Double z = getCoordinateOrThrow(parts[2], "Z", locationString);

        float yaw = 0;
        float pitch = 0;

        // Parse yaw and pitch if provided : x;y;z;world;yaw;pitch
        if (parts.length > EXPECTED_LOCATION_PARTS) {
            try {
                // These values are not trimmed, so " 90" fails here although coordinates allow
                // surrounding spaces.
                yaw = Float.parseFloat(parts[4]);
                pitch = Float.parseFloat(parts[5]);
            } catch (NumberFormatException ex) {
                throw new NumberFormatException(String.format(
                        "Invalid yaw or pitch format in : '%s'.",
                        locationString
                ));
            }
        }

        return new Location(world, x, y, z, yaw, pitch);
    }

    /**
     * Gets the coordinates of the center of a block.
     *
     * @param location The location of the block.
     * @return The center of the block.
     */
    public static Location getBlockCenter(final Location location) {
        if (location == null) {
            throw new IllegalArgumentException("Location cannot be null");
        }
        // Block coordinates are floored, so the center is always half a block further
        double x = 0.5;
        double z = 0.5;
        return new Location(location.getWorld(), location.getBlockX() + x, location.getBlockY(), location.getBlockZ() + z, location.getYaw(), location.getPitch());
    }

    /////////////////////
    // Private methods //
    /////////////////////

    /**
     * Validates the basic format of location parts.
     */
    private static void validateLocationFormat(final String[] parts, final String originalString) {
        // Five parts, as in "x;y;z;world;yaw", are rejected: yaw and pitch must be given together.
        if (parts.length != EXPECTED_LOCATION_PARTS && parts.length != EXPECTED_LOCATION_PARTS_WITH_ROTATION) {
            throw new IllegalArgumentException(String.format(
                    "Invalid location format: '%s'. " +
                            "Expected format: x;y;z;world[yaw,pitch]",
                    originalString
            ));
        }
    }

    /**
     * Gets the world by name with appropriate error message.
     */
    private static World getWorldOrThrow(final String worldName) {
        // The name is trimmed before lookup, but the error message shows the untrimmed name.
        World world = Bukkit.getWorld(worldName.trim());
        if (world == null) {
            throw new IllegalArgumentException(String.format(
                    "World '%s' does not exist",
                    worldName
            ));
        }
        return world;
    }

    /**
     * Gets a coordinate value with appropriate error handling.
     */
    private static Double getCoordinateOrThrow(final String coord, final String coordName, final String originalString) {
        Double value = toDouble(coord);
        if (value == null) {
            throw new IllegalArgumentException(String.format(
                    "Invalid %s coordinate '%s' in location: %s",
                    coordName,
                    coord,
                    originalString
            ));
        }
        return value;
    }

    /**
     * Converts a Bukkit Location object to a string in format "x;y;z;world".
     *
     * @param location Location object to convert
     * @return String in format "x;y;z;world"
     * @throws IllegalArgumentException If the location is null
     */
    public static String locationToString(final Location location) {
        if (location == null) {
            throw new IllegalArgumentException("Location cannot be null");
        }

        // Uses block coordinates and drops yaw and pitch, so
        // stringToLocation(locationToString(loc)) returns the block corner: 1.7 becomes 1.
        return String.format("%d;%d;%d;%s",
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ(),
                location.getWorld().getName());
    }

    /**
     * Converts a string in format "x;y;z" to a Bukkit Vector object.
     *
     * @param input String in format "x;y;z"
     * @return Vector object with the given coordinates
     * @throws IllegalArgumentException If the format is invalid or coordinates are not numbers
     */
    public static Vector stringToVector(final String input) {
        try {
            // Null input throws NullPointerException, which the catch-all below rewraps as
            // IllegalArgumentException.
            String[] coordinates = input.split(";");
            if (coordinates.length != 3) {
                throw new IllegalArgumentException("Input must contain exactly 3 coordinates (x;y;z)");
            }

            double x = Double.parseDouble(coordinates[0].trim());
            double y = Double.parseDouble(coordinates[1].trim());
            double z = Double.parseDouble(coordinates[2].trim());

            return new Vector(x, y, z);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number format. Use numbers for coordinates.", e);
        } catch (Exception e) {
            // This also catches the count check above, so its message is shown after the "Error
            // converting to Vector:" prefix.
            throw new IllegalArgumentException("Error converting to Vector: " + e.getMessage(), e);
        }
    }
}
