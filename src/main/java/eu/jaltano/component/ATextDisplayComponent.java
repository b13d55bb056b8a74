package eu.jaltano.component;

import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;

import java.util.Arrays;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;

/**
 * Implémentation AComponent utilisant une entité TextDisplay pour afficher du texte
 */
public abstract class ATextDisplayComponent extends AComponent {

    /**
     * This is a cached handle that can go stale once the entity dies or leaves the component's
     * chunk. findTextDisplayBack revalidates it before use.
     */
    private TextDisplay textDisplay = null;

    protected ATextDisplayComponent(Area area, Location componentLocation, ComponentType componentType) {
        super(area, componentLocation, componentType);
    }

    protected ATextDisplayComponent(Area area, int componentId, Location componentLocation, ComponentType componentType) {
        super(area, componentId, componentLocation, componentType);
    }

    protected final void spawnTextDisplay(Component text) {
        // The location is cloned so componentLocation is not shifted. The offset centres the
        // display on x and z and raises it 1.5 blocks. The consumer configures the entity before
        // it is added to the world.
        textDisplay = componentLocation.getWorld().spawn(componentLocation.clone().add(0.5, 1.5, 0.5), TextDisplay.class, entity -> {
            entity.text(text);
            entity.setBillboard(Display.Billboard.CENTER);
            // The entity is not saved with the chunk, so a reload leaves no orphaned display
            // behind.
            entity.setPersistent(false);
            entity.setDefaultBackground(true);
            entity.setSeeThrough(false);
            entity.setViewRange(32);
            entity.addScoreboardTag("jaltano-td");
        });
        // Registers the UUID so the service can map the entity back to this component.
        // removeTextDisplay undoes this.
        AreaComponentManager.getInstance().addEntity(textDisplay.getUniqueId(), this);
    }

    /**
     * Modifie le texte affiché par le TextDisplay, s'il existe déjà
     * <p>
     * S'il n'existe pas, le créé et affiche le texte dessus
     *
     * @param text Le nouveau texte à afficher
     */
    protected final void updateTextDisplay(Component text) {
        // Revalidating first means a dead or missing display is respawned rather than edited.
        textDisplay = findTextDisplayBack();
        if (textDisplay == null) {
            spawnTextDisplay(text);
        } else {
            textDisplay.text(text);
        }
    }

    /**
     * Supprime le TextDisplay de son chunk, s'il existe
     */
    protected final void removeTextDisplay() {
        textDisplay = findTextDisplayBack();
        if (textDisplay != null) {
            // The display is unregistered before the entity itself is removed.
            AreaComponentManager.getInstance().removeEntity(textDisplay.getUniqueId());
            // This is an effectively final copy, because the lambda below cannot capture the
            // mutable field.
            TextDisplay tmp = textDisplay;
            // The entity instance found in the chunk is removed, not the cached handle.
            Arrays.stream(this.componentLocation.getChunk().getEntities())
                    .filter(e -> e.getUniqueId().equals(tmp.getUniqueId()))
                    .findFirst()
                    .ifPresent(Entity::remove);
            textDisplay = null;
        }
    }

    /**
     * Retourne le TextDisplay associé au composant.
     * Purge la référence au TextDisplay si l'entité est morte
     * ou introuvable dans le chunk du composant.
     *
     * @return TextDisplay associé au composant, s'il existe
     */
    protected final TextDisplay findTextDisplayBack() {
        if (textDisplay == null) {
            return null;
        }
        if (textDisplay.isDead()) {
            textDisplay = null;
            return null;
        }
        final UUID targetId = textDisplay.getUniqueId();
        // Only the component's own chunk is searched, so a display found anywhere else counts as
        // missing.
        final Chunk chunk = componentLocation.getChunk(); // Chunk contenant le TextDisplay
        for (Entity entity : chunk.getEntities()) {
            if (entity.getUniqueId().equals(targetId)) {
                return (TextDisplay) entity;
            }
        }
        // When the display is not found, the reference is dropped so later calls return null at
        // once.
        textDisplay = null;
        return null;
    }

    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // Text display components never take part in laser reception.
        return new LaserReceptionResult(false);
    }
}
