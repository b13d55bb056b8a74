// Stand-in for MapEngine (de.pianoman911.mapengine), which no registry here serves.
package de.pianoman911.mapengine.api.drawing;

import de.pianoman911.mapengine.api.pipeline.IPipelineContext;

import java.awt.image.BufferedImage;

/**
 * Pixels drawn onto a display, sent to its receivers on flush.
 */
public interface IDrawingSpace {

    /**
     * Draws an image with its top-left corner at (x, y).
     */
    void image(BufferedImage image, int x, int y);

    /**
     * @return the pipeline settings
     */
    IPipelineContext ctx();

    /**
     * Sends what was drawn to the receivers.
     */
    void flush();
}
