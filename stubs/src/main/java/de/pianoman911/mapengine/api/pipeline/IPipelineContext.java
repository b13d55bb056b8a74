// Stand-in for MapEngine (de.pianoman911.mapengine), which no registry here serves.
package de.pianoman911.mapengine.api.pipeline;

import de.pianoman911.mapengine.api.util.Converter;

import org.bukkit.entity.Player;

/**
 * Settings of a drawing pipeline: who receives it and how it is converted.
 */
public interface IPipelineContext {

    /**
     * @param player a player who receives the drawn maps
     */
    void addReceiver(Player player);

    /**
     * @param converter how images are reduced to map colours
     */
    void converter(Converter converter);

    /**
     * @param buffering whether only changed pixels are sent
     */
    void buffering(boolean buffering);
}
