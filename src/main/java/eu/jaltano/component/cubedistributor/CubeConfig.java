/*
 * Holds the cube colour that CubeConfigCodec converts to and from JSON.
 */
package eu.jaltano.component.cubedistributor;

import eu.jaltano.common.items.LasersColor;

/**
 * Cube distributor configuration, serialised to JSON by {@link CubeConfigCodec}.
 */
public final class CubeConfig {

    /**
     * May be null after deserialisation. CubeConfigCodec.parseColor then falls back to WHITE.
     */
    private LasersColor color;

    public CubeConfig() {
    }

    public CubeConfig(LasersColor color) {
        this.color = color;
    }

    public LasersColor getColor() {
        return color;
    }

    public void setColor(LasersColor color) {
        this.color = color;
    }
}
