/*
 * Checks for ProtocolLib when getInstance is first called and creates the entity visibility helper
 * only if it is present, so getEntityVisibility returns null without it. Rotation preview is on
 * only when ProtocolLib is present and the rotation_preview config option, which defaults to true,
 * allows it.
 */
package eu.jaltano.common.dependency.protocollib;

import eu.jaltano.JaltaNoPlugin;

import org.bukkit.Bukkit;

/**
 * Integrates with ProtocolLib for packet manipulation utilities.
 */
public class ProtocolLibIntegration {

    private static final String PROTOCOL_LIB_PLUGIN_NAME = "ProtocolLib";
    private static ProtocolLibIntegration instance;

    private final boolean available;
    private final boolean rotationPreviewEnabled;
    private ProtocolLibEntityVisibility entityVisibility;

    private ProtocolLibIntegration() {
        this.available = Bukkit.getServer().getPluginManager().getPlugin(PROTOCOL_LIB_PLUGIN_NAME) != null;
        if (available) {
            this.entityVisibility = new ProtocolLibEntityVisibility();
            JaltaNoPlugin.getInstance().getJaltaNoLogger().info("ProtocolLib detected!");
        } else {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().info("ProtocolLib not detected.");
        }
        // This is read once at construction into a final field, so later config changes do not
        // affect it.
        this.rotationPreviewEnabled = available
                && JaltaNoPlugin.getInstance().getConfig().getBoolean("rotation_preview", true);
    }

    public static ProtocolLibIntegration getInstance() {
        if (instance == null) {
            instance = new ProtocolLibIntegration();
        }
        return instance;
    }

    public boolean isAvailable() {
        return available;
    }

    public ProtocolLibEntityVisibility getEntityVisibility() {
        return entityVisibility;
    }

    public boolean isRotationPreviewEnabled() {
        return rotationPreviewEnabled;
    }
}
