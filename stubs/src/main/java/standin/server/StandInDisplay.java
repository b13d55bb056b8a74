// Stand-in Paper server: display entities (text, block, item): what they show and how, kept, not rendered.
package standin.server;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Matrix4f;

/**
 * A display entity: no box, no physics; its rendering settings are kept as set.
 */
public abstract class StandInDisplay extends StandInEntity implements Display {

    private Transformation transformation;
    private Matrix4f transformationMatrix;
    private int interpolationDelay;
    private int interpolationDuration;
    private Brightness brightness;
    private Billboard billboard = Billboard.FIXED;
    private float viewRange = 1;
    private Color glowColorOverride;

    /**
     * @param type the kind of display
     */
    protected StandInDisplay(StandInWorld world, Location location, EntityType type) {
        super(world, location, type, UUID.randomUUID(), 0, 0);
    }

    @Override
    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
        this.transformationMatrix = null;
    }

    /**
     * @return the transformation last set, or null if a matrix was set last or none was
     */
    public Transformation getTransformation() {
        // This gives null before any transformation is set and after a matrix is set. The server
        // always gives the current transformation, identity at first.
        return transformation;
    }

    @Override
    public void setTransformationMatrix(Matrix4f transformationMatrix) {
        this.transformationMatrix = new Matrix4f(transformationMatrix);
        this.transformation = null;
    }

    /**
     * @return a copy of the matrix last set, or null if a transformation was set last or none was
     */
    public Matrix4f getTransformationMatrix() {
        return transformationMatrix == null ? null : new Matrix4f(transformationMatrix);
    }

    @Override
    public void setInterpolationDelay(int ticks) {
        this.interpolationDelay = ticks;
    }

    /**
     * @return the ticks before the interpolation starts
     */
    public int getInterpolationDelay() {
        return interpolationDelay;
    }

    @Override
    public void setInterpolationDuration(int ticks) {
        this.interpolationDuration = ticks;
    }

    /**
     * @return the ticks the interpolation lasts
     */
    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    @Override
    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }

    /**
     * @return the brightness override, or null for the light of its place
     */
    public Brightness getBrightness() {
        return brightness;
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    /**
     * @return how it turns to face the viewer
     */
    public Billboard getBillboard() {
        return billboard;
    }

    @Override
    public void setViewRange(float range) {
        this.viewRange = range;
    }

    /**
     * @return its view range factor
     */
    public float getViewRange() {
        return viewRange;
    }

    @Override
    public void setGlowColorOverride(Color color) {
        this.glowColorOverride = color;
    }

    /**
     * @return the glow colour, or null for the team colour
     */
    public Color getGlowColorOverride() {
        return glowColorOverride;
    }

    /**
     * A text display.
     */
    static final class Text extends StandInDisplay implements TextDisplay {

        private Component text = Component.empty();
        private Color backgroundColor;
        private boolean seeThrough;
        private boolean defaultBackground;

        Text(StandInWorld world, Location location) {
            super(world, location, EntityType.TEXT_DISPLAY);
        }

        @Override
        public void text(Component text) {
            this.text = text == null ? Component.empty() : text;
        }

        /**
         * @return the text shown
         */
        public Component text() {
            return text;
        }

        /**
         * @param text the text shown, with legacy colour codes
         */
        @Override
        public void setText(String text) {
            this.text = text == null ? Component.empty() : LegacyComponentSerializer.legacySection().deserialize(text);
        }

        /**
         * @return the text shown, with legacy colour codes
         */
        public String getText() {
            return LegacyComponentSerializer.legacySection().serialize(text);
        }

        @Override
        public void setBackgroundColor(Color color) {
            this.backgroundColor = color;
        }

        /**
         * @return the background colour, or null for the default
         */
        public Color getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public void setSeeThrough(boolean seeThrough) {
            this.seeThrough = seeThrough;
        }

        /**
         * @return whether it is seen through blocks
         */
        public boolean isSeeThrough() {
            return seeThrough;
        }

        @Override
        public void setDefaultBackground(boolean defaultBackground) {
            this.defaultBackground = defaultBackground;
        }

        /**
         * @return whether it has the default background of chat
         */
        public boolean isDefaultBackground() {
            return defaultBackground;
        }
    }

    /**
     * A block display.
     */
    static final class OfBlock extends StandInDisplay implements BlockDisplay {

        private BlockData block = StandInBlockData.of(org.bukkit.Material.AIR);

        OfBlock(StandInWorld world, Location location) {
            super(world, location, EntityType.BLOCK_DISPLAY);
        }

        @Override
        public void setBlock(BlockData block) {
            this.block = block.clone();
        }

        /**
         * @return a copy of the block shown
         */
        public BlockData getBlock() {
            return block.clone();
        }
    }

    /**
     * An item display.
     */
    static final class OfItem extends StandInDisplay implements ItemDisplay {

        private ItemStack itemStack;

        OfItem(StandInWorld world, Location location) {
            super(world, location, EntityType.ITEM_DISPLAY);
        }

        @Override
        public void setItemStack(ItemStack item) {
            this.itemStack = item == null ? null : item.clone();
        }

        /**
         * @return a copy of the item shown, or null
         */
        public ItemStack getItemStack() {
            return itemStack == null ? null : itemStack.clone();
        }
    }
}
