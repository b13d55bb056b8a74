package eu.jaltano.component;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.mapper.ComponentMapper;
import eu.jaltano.component.repository.ComponentRepository;
import eu.jaltano.component.scheduledactions.ScheduledAction;
import eu.jaltano.component.scheduledactions.entity.ScheduledActionEntity;
import eu.jaltano.component.scheduledactions.mapper.ScheduledActionMapper;
import eu.jaltano.component.scheduledactions.repository.ScheduledActionRepository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.scheduler.BukkitTask;

/**
 * Base of every component: its area, id, location and type, its database row, its options and its
 * scheduled actions.
 */
public abstract class AComponent implements IComponent {

    protected final Area area;
    /**
     * -1 until the component is stored: dbCreate sets the id the database gives.
     */
    protected int componentId;
    protected final Location componentLocation;
    protected final ComponentType componentType;

    /**
     * A set, so adding an option twice has no effect. Order does not matter to the bitmap.
     */
    private final LinkedHashSet<ComponentOption> componentOptions = new LinkedHashSet<>();
    /**
     * List order is both the run order and the position each action is stored with.
     */
    private final ArrayList<ScheduledAction> scheduledActions = new ArrayList<>();
    /**
     * The pending run of the next scheduled action, null while the actions are stopped.
     */
    private BukkitTask scheduledActionsTask;
    /**
     * This can point past the end after the list shrinks; scheduleNextAction wraps it before use.
     */
    private int nextScheduledActionIndex;
    /**
     * True when the action list changed since it was last written to the database.
     */
    private boolean scheduledActionsDbUpdatePending;

    /**
     * Builds a new component, not stored yet.
     *
     * @param area              its area
     * @param componentLocation its location
     * @param componentType     its type
     */
    protected AComponent(Area area, Location componentLocation, ComponentType componentType) {
        // -1 marks a component not stored yet; dbCreate replaces it with the id the database
        // returns.
        this(area, -1, componentLocation, componentType);
    }

    /**
     * Builds a component loaded from the database.
     *
     * @param area              its area
     * @param componentId       its id
     * @param componentLocation its location
     * @param componentType     its type
     */
    protected AComponent(Area area, int componentId, Location componentLocation, ComponentType componentType) {
        this.area = area;
        this.componentId = componentId;
        this.componentLocation = componentLocation;
        this.componentType = componentType;
    }

    @Override
    public Area getArea() {
        return area;
    }

    @Override
    public int getComponentId() {
        return componentId;
    }

    @Override
    public ComponentType getComponentType() {
        return componentType;
    }

    @Override
    public Location getComponentLocation() {
        return componentLocation;
    }

    // ─── Options ────────────────────────────────────────────────────────

    @Override
    public int getComponentOptionsBitmap() {
        // Each option ORs in its own bit. Options of ordinals 0 and 2 would give 1 | 4 = 5. An
        // empty set gives 0.
        int bitmap = 0;
        for (ComponentOption option : componentOptions) {
            bitmap |= option.getBit();
        }
        return bitmap;
    }

    @Override
    public void setComponentOptionsFromBitmap(int optionsBitmap) {
        // Cleared first, so options whose bit is not set are dropped, not kept.
        componentOptions.clear();
        componentOptions.addAll(ComponentOption.fromBitmap(optionsBitmap));
    }

    @Override
    public LinkedHashSet<ComponentOption> getComponentOptions() {
        // This is the live set, not a copy: callers changing it change the component's options.
        return componentOptions;
    }

    @Override
    public boolean addOption(ComponentOption option) {
        return componentOptions.add(option);
    }

    // ─── Database ───────────────────────────────────────────────────────

    @Override
    public void dbCreate() {
        // Must run before dbUpdate, dbRemove or flushPendingScheduledActionDbUpdate, which all key
        // on componentId.
        componentId = ComponentRepository.create(ComponentMapper.toEntity(this));
    }

    @Override
    public void dbUpdate() {
        ComponentRepository.update(ComponentMapper.toEntity(this));
    }

    /**
     * Deletes the component row and its scheduled actions.
     */
    @Override
    public void dbRemove() {
        ComponentRepository.deleteById(componentId);
    }

    /**
     * Stops the scheduled actions and deletes the component from the database. Subclasses remove
     * their displays too.
     */
    @Override
    public void deleteComponent() {
        // Stopped before the row goes, so no pending action runs for a deleted component.
        stopScheduledActions();
        dbRemove();
    }

    /**
     * @return true once the component is no longer among its area's components
     */
    @Override
    public boolean isRemoved() {
        // Goes through equals: another instance of the same class and type on the same block
        // counts as present.
        return !area.getComponents().contains(this);
    }

    /**
     * @return true while the component is still in its area
     */
    @Override
    public boolean canBeDeleted() {
        return !isRemoved();
    }

    // ─── Scheduled actions ──────────────────────────────────────────────

    @Override
    public ArrayList<ScheduledAction> getScheduledActions() {
        // This is the live list. After changing it, call updateActions so the change is stored and
        // the run restarts.
        return scheduledActions;
    }

    /**
     * Takes the current action list into account: it is written to the database at the next flush,
     * and the actions start again from the first one if the area is activated.
     */
    @Override
    public void updateActions() {
        // Set even while the area is inactive, so edits are still written at the next flush.
        scheduledActionsDbUpdatePending = true;
        if (area.isActivated()) {
            startScheduledActions();
        } else {
            stopScheduledActions();
        }
    }

    /**
     * Runs the actions in order, each after its delay (at least one tick), looping after the last.
     */
    @Override
    public void startScheduledActions() {
        // Any pending run is cancelled first, so two chains of actions never run at once.
        stopScheduledActions();
        nextScheduledActionIndex = 0;
        scheduleNextAction();
    }

    @Override
    public void stopScheduledActions() {
        // Stopping twice, or before any start, does nothing.
        if (scheduledActionsTask != null) {
            scheduledActionsTask.cancel();
            scheduledActionsTask = null;
        }
    }

    /**
     * Replaces the stored actions of the component with the current list, if it changed.
     */
    @Override
    public void flushPendingScheduledActionDbUpdate() {
        if (!scheduledActionsDbUpdatePending) {
            return;
        }
        // The stored list is replaced by delete-then-insert, with positions renumbered 0..n-1. An
        // empty list leaves no stored actions.
        ScheduledActionRepository.removeByComponentId(componentId);
        List<ScheduledActionEntity> entities = new ArrayList<>();
        for (int position = 0; position < scheduledActions.size(); position++) {
            entities.add(ScheduledActionMapper.toEntity(scheduledActions.get(position), this, position));
        }
        ScheduledActionRepository.create(entities);
        // Cleared only after both calls return. If one throws, the flag stays set and the next
        // flush writes again.
        scheduledActionsDbUpdatePending = false;
    }

    private void scheduleNextAction() {
        // An empty list ends the loop. The null task leaves stopScheduledActions nothing to
        // cancel.
        if (scheduledActions.isEmpty()) {
            scheduledActionsTask = null;
            return;
        }
        // The list may have shrunk since the index was moved on.
        nextScheduledActionIndex %= scheduledActions.size();
        ScheduledAction action = scheduledActions.get(nextScheduledActionIndex);
        // The action is taken now, so later list edits do not change the run already scheduled.
        // The field always holds the single pending run.
        scheduledActionsTask = Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
            action.execute();
            nextScheduledActionIndex++;
            scheduleNextAction();
        }, Math.max(1, action.getDelay()));
    }

    // ─── Identity ───────────────────────────────────────────────────────

    /**
     * Two components are equal when they are of the same class and type and stand on the same
     * block. The id is left out: it changes when a new component is stored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AComponent that = (AComponent) o;
        return componentType == that.componentType
                && Objects.equals(worldName(), that.worldName())
                && componentLocation.getBlockX() == that.componentLocation.getBlockX()
                && componentLocation.getBlockY() == that.componentLocation.getBlockY()
                && componentLocation.getBlockZ() == that.componentLocation.getBlockZ();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal components hash alike, the world-less ones
        // included.
        return Objects.hash(componentType, worldName(), componentLocation.getBlockX(),
                componentLocation.getBlockY(), componentLocation.getBlockZ());
    }

    private String worldName() {
        // With no world the name is null. Two world-less components on the same block are then
        // equal.
        return componentLocation.getWorld() == null ? null : componentLocation.getWorld().getName();
    }
}
