package eu.jaltano.component;

/**
 * Marker interface pour les composants modifiables par les joueurs
 * (rotation, couleur, etc.).
 */
public interface IPlayerModifiableComponent extends IComponent {
}
