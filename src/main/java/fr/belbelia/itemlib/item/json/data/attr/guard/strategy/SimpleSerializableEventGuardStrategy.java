/*
 * Gson-readable description of a guard strategy built from an interval, an optional event filter
 * and an optional set of control descriptions. createStrategy fills in defaults for the missing
 * parts and resolves each control through the event class's provider from the manager. It then
 * joins the controls into one all-must-match control before building a SimpleEventGuardStrategy.
 */
package fr.belbelia.itemlib.item.json.data.attr.guard.strategy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.AlwaysTrueItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;
import fr.belbelia.itemlib.item.event.guard.strategy.IEventGuardStrategy;
import fr.belbelia.itemlib.item.event.guard.strategy.SimpleEventGuardStrategy;
import fr.belbelia.itemlib.item.event.transformer.handler.EventGuardStrategyManager;
import fr.belbelia.itemlib.item.json.data.attr.guard.control.ISerializableEventGuardControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SimpleSerializableEventGuardStrategy implements ISerializableEventGuardStrategy {

    @SerializedName("interval")
    @Expose
    private int interval;

    @SerializedName("condition")
    @Expose
    private IItemEventFilter condition;

    @SerializedName("controls")
    @Expose
    private Set<ISerializableEventGuardControl> controls;

    public SimpleSerializableEventGuardStrategy (int interval, IItemEventFilter condition, Set<ISerializableEventGuardControl> controls) {
        this.interval = interval;
        this.condition = condition;
        this.controls = controls;
    }

    @Override
    public <T extends AItemEvent> IEventGuardStrategy<T> createStrategy(EventGuardStrategyManager strategyManager, Class<T> itemEventClass) {

        IEventGuardControl<T> eventGuardControl = null;
        // The manager is asked for a provider only when there are controls to resolve; a null or
        // empty set falls back to IEventGuardControl.defaultControl(), not to any provider's
        // default.
        if(this.controls != null && !this.controls.isEmpty()) {
            AEventGuardControlProvider<T> controlProvider = strategyManager.getControlProvider(itemEventClass);
            eventGuardControl = buildEventGuardControl(itemEventClass, controlProvider, this.controls);
        } else {
            eventGuardControl = IEventGuardControl.defaultControl();
        }

        // A missing condition becomes an always-true filter, so the strategy is never built with a
        // null condition.
        IItemEventFilter usedCondition = this.condition != null ? this.condition : new AlwaysTrueItemEventFilter();

        return new SimpleEventGuardStrategy<>(this.interval, usedCondition, eventGuardControl);
    }

    /**
     * Walks the set in its own iteration order; every control must build, and the results are
     * combined with allMatch.
     */
    private <T extends AItemEvent> IEventGuardControl<T> buildEventGuardControl (Class<T> itemEventClass, AEventGuardControlProvider<T> controlProvider, Set<ISerializableEventGuardControl> itemGuardControls) {

        List<IEventGuardControl<T>> controlCompound = new ArrayList<>();
        for(ISerializableEventGuardControl control : itemGuardControls) {
            IEventGuardControl<T> subEventGuardControl = null;
            try {
                // Any exception, such as the IllegalStateException for an unknown label in
                // MultipleFieldItemEventGuardControl, is rewrapped with the event class name and
                // the control's toString.
                subEventGuardControl = control.createControl(controlProvider);
            } catch (Exception e) {
                throw new RuntimeException(String.format("Unable to create simple event guard control for event '%s' (control description: %s)", itemEventClass.getName(), control), e);
            }
            // A null result is treated as a failure too, with the same message but no cause.
            if(subEventGuardControl == null)
                throw new RuntimeException(String.format("Unable to create simple event guard control for event '%s' (control description: %s)", itemEventClass.getName(), control));

            controlCompound.add(subEventGuardControl);
        }
        return IEventGuardControl.allMatch(controlCompound);
    }
}
