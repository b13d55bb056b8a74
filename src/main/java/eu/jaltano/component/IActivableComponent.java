package eu.jaltano.component;

/**
 * Représente un composant réagissant à l'état d'activation d'un autre composant
 */
public interface IActivableComponent extends IComponent {
    /**
     * @return true si le composant est activé, false sinon
     */
    public boolean isActivated();
}
