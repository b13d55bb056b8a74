package fr.belbelia.itemlib.nmsversion;

import fr.belbelia.itemlib.nms.api.INmsApi;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import org.bukkit.Bukkit;

/**
 * Resolve the NMS package version based on the current server's Minecraft version,
 * and loads the compatible NMS implementation in the NMS API
 */
public class VersionResolver {
    /**
     * Nms compatible to the server version
     */
    private static INmsApi loadedNmsApi;

    private VersionResolver() {}

    private static String getRealPackageName() {
        String fullVersion = Bukkit.getVersion();
        int mcStart = fullVersion.indexOf("MC: ");
        if (mcStart == -1) {
            throw new IllegalStateException("Cannot parse Minecraft version from Bukkit.getVersion(): " + fullVersion);
        }
        // Extract everything after "MC: " and remove any rogue characters
        String mcVersion = fullVersion.substring(mcStart + 4).replaceAll("[^\\d.]", "");
        // The version is cut to digits and dots first, so "(MC: 1.20.4)" becomes "1.20.4", splits
        // into ["1", "20", "4"] and gives "v1_20". The patch number never affects the package.
        String[] parts = mcVersion.split("\\.");
        if (parts.length < 2) {
            throw new IllegalStateException("Invalid Minecraft version format: " + mcVersion);
        }
        // Returns v1_20
        return "v" + parts[0] + "_" + parts[1];
    }

    public static INmsApi getNms() {
        // Resolved once. Later calls return the cached instance without reading the server version
        // again.
        if(loadedNmsApi == null) {
            try {
                Bukkit.getLogger().log(Level.INFO, "[ItemLib] Trying to Load: {0}", getRealPackageName());
                Class<?> clazz = Class.forName("fr.belbelia.itemlib.nms." + VersionResolver.getRealPackageName() + ".NmsApi");
                // The implementation needs a public no-argument constructor. Otherwise
                // NoSuchMethodException ends in the IllegalStateException below.
                loadedNmsApi = (INmsApi) clazz.getConstructor().newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException |
                     InvocationTargetException ex) {
                throw new IllegalStateException("Failed to load NMS for this server version (expected package: fr.belbelia.itemlib.nms." + getRealPackageName() + ") ", ex);
            }
        }
        return loadedNmsApi;
    }
}
