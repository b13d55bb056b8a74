package eu.jaltano.component;

import eu.jaltano.component.scheduledactions.ActionCause;

/**
 * Représente un composant physique du plugin pouvant être rotaté
 */
public interface IRotatableComponent extends IComponent {

    /**
     * Retourne la rotation du composant
     *
     * @return la rotation du composant
     */
    public Rotation getRotation();

    /**
     * Rotate the component in the specified direction.
     *
     * @param direction direction of the rotation.
     * @param refresh   true if the component should be refreshed after
     *                  rotating, false otherwise.
     * @param cause     cause of the action.
     */
    public void rotate(RotationType direction, boolean refresh, ActionCause cause);
}
