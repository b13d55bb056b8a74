// Stand-in for MapEngine (de.pianoman911.mapengine), which no registry here serves.
package de.pianoman911.mapengine.api;

import de.pianoman911.mapengine.api.clientside.IDisplayProvider;
import de.pianoman911.mapengine.api.clientside.IMapDisplay;
import de.pianoman911.mapengine.api.drawing.IDrawingSpace;
import de.pianoman911.mapengine.api.pipeline.IPipelineContext;
import de.pianoman911.mapengine.api.pipeline.IPipelineProvider;
import de.pianoman911.mapengine.api.util.Converter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockVector;

/**
 * Entry point of MapEngine.
 */
public interface MapEngineApi {

    /**
     * @return the API
     */
    static MapEngineApi instance() {
        return InMemoryMapEngine.INSTANCE;
    }

    /**
     * @return the factory of displays
     */
    IDisplayProvider displayProvider();

    /**
     * @return the factory of drawing pipelines
     */
    IPipelineProvider pipeline();

    /**
     * Displays and drawings kept in memory: a display knows who sees it, a drawing space holds its
     * pixels (128 per block side) and what was last sent. Nothing is rendered.
     */
    final class InMemoryMapEngine implements MapEngineApi, IDisplayProvider, IPipelineProvider {

        private static final InMemoryMapEngine INSTANCE = new InMemoryMapEngine();
        private static final int PIXELS_PER_BLOCK = 128;

        private InMemoryMapEngine() {
        }

        @Override
        public IDisplayProvider displayProvider() {
            return this;
        }

        @Override
        public IPipelineProvider pipeline() {
            return this;
        }

        @Override
        public IMapDisplay createBasic(BlockVector cornerA, BlockVector cornerB, BlockFace facing) {
            int width = 1 + (int) Math.max(Math.abs(cornerA.getX() - cornerB.getX()), Math.abs(cornerA.getZ() - cornerB.getZ()));
            int height = 1 + (int) Math.abs(cornerA.getY() - cornerB.getY());
            return new Display(width, height);
        }

        @Override
        public IDrawingSpace createDrawingSpace(IMapDisplay display) {
            Display target = (Display) display;
            return new DrawingSpace(target.width * PIXELS_PER_BLOCK, target.height * PIXELS_PER_BLOCK);
        }

        private static final class Display implements IMapDisplay {

            private final int width;
            private final int height;
            private final Set<UUID> viewers = new LinkedHashSet<>();
            private boolean destroyed;

            private Display(int width, int height) {
                this.width = width;
                this.height = height;
            }

            /**
             * Only the viewer's id is recorded here, and nothing is recorded once destroy has run;
             * MapEngine itself shows the map frames to the player.
             */
            @Override
            public void spawn(Player player) {
                if (!destroyed) {
                    viewers.add(player.getUniqueId());
                }
            }

            @Override
            public void despawn(Player player) {
                viewers.remove(player.getUniqueId());
            }

            @Override
            public void destroy() {
                destroyed = true;
                viewers.clear();
            }
        }

        private static final class DrawingSpace implements IDrawingSpace, IPipelineContext {

            private final BufferedImage canvas;
            private final Set<UUID> receivers = new LinkedHashSet<>();
            private Converter converter;
            private boolean buffering;
            private BufferedImage sent;

            private DrawingSpace(int width, int height) {
                this.canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }

            @Override
            public void image(BufferedImage image, int x, int y) {
                Graphics2D graphics = canvas.createGraphics();
                try {
                    graphics.drawImage(image, x, y, null);
                } finally {
                    graphics.dispose();
                }
            }

            @Override
            public IPipelineContext ctx() {
                return this;
            }

            /**
             * This stub only keeps a copy of the canvas in sent and ignores the receivers,
             * converter and buffering it stored; MapEngine sends the drawing to the pipeline's
             * receivers.
             */
            @Override
            public void flush() {
                BufferedImage copy = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
                copy.setData(canvas.getData());
                sent = copy;
            }

            @Override
            public void addReceiver(Player player) {
                receivers.add(player.getUniqueId());
            }

            @Override
            public void converter(Converter converter) {
                this.converter = converter;
            }

            @Override
            public void buffering(boolean buffering) {
                this.buffering = buffering;
            }
        }
    }
}
