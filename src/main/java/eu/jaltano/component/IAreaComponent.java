package eu.jaltano.component;

import org.bukkit.Location;

/**
 * Interface simple définissant un composant avec une zone délimitée par deux points.
 * <p/>
 * La localisation donnée par getComponentLocation correspond au point minimal de la zone.
 * L'autre correspond donc à la localisation maximale.
 */
public interface IAreaComponent extends IComponent {
    /**
     * Retourne le point minimal de la zone du composant.
     *
     * @return le point minimal de la zone du composant.
     */
    public Location getMinLocation();

    /**
     * Retourne le point maximal de la zone du composant.
     *
     * @return le point maximal de la zone du composant.
     */
    public Location getMaxLocation();
}
