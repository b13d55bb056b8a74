package eu.jaltano.component;

import org.bukkit.Material;

/**
 * Représente un composant physique du plugin déterminable par un Material
 */
public interface IMaterialComponent extends IComponent {
    /**
     * Retourne le Material correspondant au composant ou au bloc capturé par le composant
     *
     * @return le Material correspondant au composant ou au bloc capturé par le composant
     */
    public Material getMaterial();

    /**
     * Assigne le Material correspondant au composant
     *
     * @param material Material à assigner
     */
    public void setMaterial(Material material);
}
