// Stand-in for MapEngine (de.pianoman911.mapengine), which no registry here serves.
package de.pianoman911.mapengine.api.pipeline;

import de.pianoman911.mapengine.api.clientside.IMapDisplay;
import de.pianoman911.mapengine.api.drawing.IDrawingSpace;

/**
 * Creates drawing pipelines.
 */
public interface IPipelineProvider {

    /**
     * @param display the display drawn on
     * @return an empty drawing space of the display's size
     */
    IDrawingSpace createDrawingSpace(IMapDisplay display);
}
