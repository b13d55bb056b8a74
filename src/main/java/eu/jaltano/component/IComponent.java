package eu.jaltano.component;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.scheduledactions.ScheduledAction;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Location;

/**
 * Représente un composant physique du plugin
 */
public interface IComponent {

    /**
     * @return the area of the component.
     */
    public Area getArea();

    /**
     * @return the component id.
     */
    public int getComponentId();

    /**
     * @return the component type.
     */
    public ComponentType getComponentType();

    /**
     * @return the location of the component.
     */
    public Location getComponentLocation();

    /**
     * Gère la réception d'un laser par le composant.
     *
     * @param laserParticle particule du laser à traiter
     * @return le résultat de la réception du laser.
     */
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle);

    /**
     * Produit un laser selon les options du composant et retourne tous les lasers produits.
     * Par défaut, retourne un ensemble vide.
     *
     * @return les lasers produits par le composant.
     */
    default public Set<LaserParticle> produceLaser() {
        // Collections.emptySet is immutable, so callers needing to add lasers must copy it first.
        return Collections.emptySet();
    }

    /**
     * @return the component options bitmap.
     */
    public int getComponentOptionsBitmap();

    /**
     * Sets the component options by the component options bitmap.
     *
     * @param optionsBitmap component options bitmap.
     */
    public void setComponentOptionsFromBitmap(int optionsBitmap);

    /**
     * @return the set of component options.
     */
    public LinkedHashSet<ComponentOption> getComponentOptions();

    /**
     * Adds a component option if it's not already in this set of component options.
     *
     * @param option component option to add.
     * @return true if the component option is added, false otherwise.
     */
    public boolean addOption(ComponentOption option);

    /**
     * Activates the component.
     */
    public void activateComponent();

    /**
     * Deactivates the component.
     */
    public void deactivateComponent();

    /**
     * shows the component or updates it.
     */
    public void showOrUpdateComponent();

    /**
     * Removes the component.
     */
    public void deleteComponent();

    /**
     * Deletes the component from the database.
     */
    public void dbRemove();

    /**
     * Creates the component in the database.
     */
    public void dbCreate();

    /**
     * Updates the component in the database.
     */
    public void dbUpdate();

    /**
     * @return true if the component is removed from Area.
     */
    public boolean isRemoved();

    /**
     * @return true if the component can be deleted, false otherwise.
     */
    public boolean canBeDeleted();

    /**
     * @return the list of scheduled actions.
     */
    public ArrayList<ScheduledAction> getScheduledActions();

    /**
     * Updates all actions of the component.
     */
    public void updateActions();

    /**
     * Starts all scheduled actions's timers.
     */
    public void startScheduledActions();

    /**
     * Stop all scheduled actions's timers.
     */
    public void stopScheduledActions();

    /**
     * Flush pending DB updates of the component's scheduled actions.
     */
    public void flushPendingScheduledActionDbUpdate();
}
