package eu.jaltano.component;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.laserreceiver.LaserReceiver;

/**
 * Represents a component which is color based
 */
public interface IColorableComponent extends IComponent {

    /**
     * Returns true if this component supports the given color, false otherwise.
     *
     * @param color color to test
     * @return true if this component supports the given color, false otherwise.
     */
    default public boolean supportsColor(LasersColor color) {
        // By default every colour is accepted. Implementations narrow this.
        return true;
    }

    /**
     * Returns the color of the component.
     *
     * @return the color of the component.
     */
    public LasersColor getColor();

    /**
     * Sets the color of the component and refreshes it.
     *
     * @param color color to set.
     */
    public void setColor(LasersColor color) throws ColorNotSupportedException;

    /**
     * Returns the current color of the component.
     *
     * @return the current color of the component.
     */
    public LasersColor getColorCurrent();

    /**
     * Changes the color of the component.
     *
     */
    public void changeColor() throws ColorNotSupportedException;

    /**
     * Sets the color of the component to the next color.
     *
     * @param refresh true if the component should be refreshed after changing
     * the color, false otherwise.
     */
    public void changeColor(boolean refresh) throws ColorNotSupportedException;

    /**
     * Sets the color of the component to the given color.
     *
     * @param color   color to set.
     * @param refresh true if the component should be refreshed after changing
     *                the color, false otherwise.
     */
    public void setColor(LasersColor color, boolean refresh) throws ColorNotSupportedException;

    /**
     * Returns the id of the color to save depending on the component.
     *
     * @return the id of the color to save, or 16 when no specific color is saved.
     */
    default public int getSavedColor() {
        // 16 means no specific colour is saved. Receivers accepting any colour and mirror
        // containers without a mirror save 16 whatever getColor returns.
        if (this instanceof LaserReceiver laserReceiver && laserReceiver.isAnyColorAccepted()) {
            return 16;
        } else if (this instanceof IMirrorContainer mirrorContainer && !mirrorContainer.hasMirror()) {
            return 16;
        } else if (getColor() == null) {
            return 16;
        } else {
            // getColor is called twice, so it must return the same value between the check and
            // this call.
            return getColor().getInt();
        }
    }
}
