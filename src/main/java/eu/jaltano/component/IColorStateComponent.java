package eu.jaltano.component;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.exception.ColorNotSupportedException;

/**
 * Colourable component that keeps its colours in a {@link ColorState}: the saved colour, set while
 * editing, and the current one, changed during a run until the area is reset. The colour methods
 * come from here; {@link #supportsColor(LasersColor)} tells which colours the component takes.
 */
public interface IColorStateComponent extends IColorableComponent {

    /**
     * @return the component's colours
     */
    ColorState getColorState();

    @Override
    default LasersColor getColor() {
        return getColorState().color;
    }

    /**
     * Sets the saved colour (editing): it is shown now and kept.
     */
    @Override
    default void setColor(LasersColor color) throws ColorNotSupportedException {
        // Checks and applies the current colour first, so an unsupported colour throws before the
        // saved colour is changed or stored.
        setColor(color, true);
        // The saved colour is written only once the check above has passed.
        getColorState().color = color;
        // Only editing changes are stored; the run-time colour changes below are never written.
        dbUpdate();
    }

    @Override
    default LasersColor getColorCurrent() {
        return getColorState().colorCurrent;
    }

    /**
     * Moves the saved colour to the next supported one (editing).
     */
    @Override
    default void changeColor() throws ColorNotSupportedException {
        // The next colour is counted from the current colour, not the saved one, and then becomes
        // both.
        setColor(nextSupportedColor());
    }

    /**
     * Moves the current colour to the next supported one, until the area is reset.
     */
    @Override
    default void changeColor(boolean refresh) throws ColorNotSupportedException {
        // Not stored: the change lasts until the area is reset.
        setColor(nextSupportedColor(), refresh);
    }

    /**
     * Sets the current colour only: it lasts until the area is reset.
     *
     * @param refresh true to redraw the component now
     */
    @Override
    default void setColor(LasersColor color, boolean refresh) throws ColorNotSupportedException {
        if (!supportsColor(color)) {
            throw new ColorNotSupportedException(color);
        }
        // The saved colour is left as it is, so a reset brings it back.
        getColorState().colorCurrent = color;
        if (refresh) {
            showOrUpdateComponent();
        }
    }

    /**
     * @return the supported colour that follows the current one, in colour order
     */
    private LasersColor nextSupportedColor() {
        // The current colour must be set: its ordinal gives the starting point.
        LasersColor colorCurrent = getColorCurrent();
        LasersColor[] colors = LasersColor.values();
        // Starting at 1 skips the current colour and wraps past the last one: with 4 colours and
        // ordinal 3, i = 1 gives (3 + 1) % 4 = 0.
        for (int i = 1; i < colors.length; i++) {
            LasersColor candidate = colors[(colorCurrent.ordinal() + i) % colors.length];
            if (supportsColor(candidate)) {
                return candidate;
            }
        }
        // No other colour is supported, so the colour stays as it is.
        return colorCurrent;
    }

    /**
     * The saved and the current colour of a component.
     */
    final class ColorState {

        /**
         * The saved colour, kept across runs and brought back by reset().
         */
        private LasersColor color;
        /** Colour during the run; {@link #color} is the saved one. */
        private LasersColor colorCurrent;

        /**
         * @param color the saved colour, current too until it is changed
         */
        public ColorState(LasersColor color) {
            this.color = color;
            // Both colours start equal, so a new state has no run-time change.
            this.colorCurrent = color;
        }

        /**
         * Sets the saved colour only, unchecked.
         *
         * @param color the new saved colour
         */
        public void setColor(LasersColor color) {
            this.color = color;
        }

        /**
         * Sets the current colour only, unchecked.
         *
         * @param colorCurrent the new current colour
         */
        public void setColorCurrent(LasersColor colorCurrent) {
            this.colorCurrent = colorCurrent;
        }

        /**
         * Brings back the saved colour as the current one.
         */
        public void reset() {
            // The saved colour itself is untouched.
            colorCurrent = color;
        }
    }
}
