// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import org.joml.Matrix4f;

/**
 * A display entity (block, item or text shown with a transformation), implemented by the host.
 */
public interface Display extends Entity {

    void setTransformationMatrix(Matrix4f transformationMatrix);

    void setInterpolationDelay(int ticks);

    void setInterpolationDuration(int ticks);

    void setBrightness(Brightness brightness);

    /**
     * A fixed block and sky light level for a display.
     */
    final class Brightness {

        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
                throw new IllegalArgumentException("Light levels must be within 0..15");
            }
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Brightness other && blockLight == other.blockLight && skyLight == other.skyLight;
        }

        @Override
        public int hashCode() {
            return blockLight * 16 + skyLight;
        }
    }

    void setBillboard(Billboard billboard);

    void setViewRange(float range);

    void setGlowColorOverride(org.bukkit.Color color);

    void setTransformation(org.bukkit.util.Transformation transformation);

    /**
     * How a display turns towards the viewer.
     */
    enum Billboard {
        /**
         * Bukkit's VERTICAL and HORIZONTAL are missing from this stub.
         */
        FIXED,
        CENTER
    }
}
