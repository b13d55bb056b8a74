package eu.jaltano.component;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.scheduledactions.ActionCause;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.util.Vector;

/**
 * Représente un composant pouvant contenir un miroir
 */
public interface IMirrorContainer extends IColorableComponent {
    /**
     * getSavedColor in IColorableComponent saves 16 for any container whose hasMirror is false,
     * regardless of its colour.
     */
    public ComponentFace getComponentFace();

    /**
     * @return true if the component has a mirror, false otherwise.
     */
    public boolean hasMirror();

    /**
     * @return current correspondence between isMirrorAdded and its entity depending on its animation.
     */
    public boolean hasMirrorCurrent();

    /**
     * Sets if the component has a mirror.
     *
     * @param hasMirror true if the component has a mirror, false otherwise.
     * @param refresh   true if the component should be refreshed after adding the mirror, false otherwise.
     */
    public void setHasMirror(boolean hasMirror, boolean refresh);

    /**
     * Place the mirror if the component can has one and the mirror is currently not present
     * and refreshes it if asked.
     *
     * @param color   mirror's color.
     * @param refresh true if the component should be refreshed after adding the mirror, false otherwise.
     * @param action  action to execute after placing the mirror.
     * @param cause   cause of the action.
     * @return true if the mirror is placed, false otherwise.
     */
    public boolean placeMirror(LasersColor color, boolean refresh, Runnable action, ActionCause cause) throws ColorNotSupportedException;

    /**
     * Removes the mirror if the component has one and the mirror is currently present.
     *
     * @param refresh true if the component should be refreshed after removing the mirror, false otherwise.
     * @param action  action to execute after removing the mirror.
     * @param cause   cause of the action.
     * @return true if the mirror is removed, false otherwise.
     */
    public boolean removeMirror(boolean refresh, Runnable action, ActionCause cause);

    /**
     * @return the animation clip of the mirror when animating.
     */
    public Vector getAnimationClipVector();

    /**
     * @return the direction of the animation of the mirror when animating.
     */
    public Vector getAnimationVector();

    /**
     * @return true if an animation is running, false if not.
     */
    public boolean isOnGoingAnimation();

    /**
     * Sets this component to animating state.
     *
     * @param onGoingAnim true if an animation is running.
     */
    public void setOnGoingAnimation(boolean onGoingAnim);

    /**
     * Returns this component safe location after applying given relative Offsets and Rotation.
     *
     * @param location    component safe location.
     * @param itemOffsets Offsets of the component.
     * @param rotation    Rotation of the component.
     * @return this component safe location after applying given relative Offsets and Rotation.
     */
    public Location getArmorStandLocationWithOffsets(Location location, ArmorStandItemOffset itemOffsets, Rotation rotation);

    /**
     * @return the mirror container armor stand of the component.
     */
    public ArmorStand getArmorStandMirrorContainer();

    /**
     * @return the mirror armor stand of the component.
     */
    public ArmorStand getArmorStandMirror();
}
