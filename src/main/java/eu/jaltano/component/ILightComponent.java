package eu.jaltano.component;

/**
 * Represents a component which has a light level
 */
public interface ILightComponent extends IComponent {

    /**
     * No range is declared here. Each implementation decides which light levels it accepts.
     */
    public int getLightLevel();

    public void setLightLevel(int lightLevel);
}
