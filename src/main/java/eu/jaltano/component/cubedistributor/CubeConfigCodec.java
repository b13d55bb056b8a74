/*
 * Converts a cube colour to a JSON CubeConfig string and back, using one shared JsonManager.
 */
package eu.jaltano.component.cubedistributor;

import eu.jaltano.common.items.LasersColor;

import fr.belbelia.jsonlib.JsonManager;

/**
 * Serialises cube distributor configuration to/from JSON.
 */
public final class CubeConfigCodec {

    private static final JsonManager JSON = createJson();

    private CubeConfigCodec() {
    }

    /**
     * The manager is built with false as its argument and has enable called before it is used.
     */
    private static JsonManager createJson() {
        final JsonManager jsonManager = new JsonManager(false);
        jsonManager.enable();
        return jsonManager;
    }

    public static String serialize(LasersColor color) {
        return JSON.serialize(new CubeConfig(color), CubeConfig.class);
    }

    /**
     * Returns WHITE for null or blank input, and also when deserialisation gives null or a config
     * with no colour. Otherwise it returns the stored colour.
     */
    public static LasersColor parseColor(String cubeConfigJson) {
        if (cubeConfigJson == null || cubeConfigJson.isBlank()) {
            return LasersColor.WHITE;
        }
        final CubeConfig config = JSON.deserialize(cubeConfigJson, CubeConfig.class);
        if (config == null || config.getColor() == null) {
            return LasersColor.WHITE;
        }
        return config.getColor();
    }
}
