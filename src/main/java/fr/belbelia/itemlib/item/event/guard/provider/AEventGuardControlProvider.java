package fr.belbelia.itemlib.item.event.guard.provider;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Provider class for the creation of event guard controls. Extended for each item event.
 * @param <T> - Event type, see {@link AItemEvent}
 */
public abstract class AEventGuardControlProvider<T extends AItemEvent> {

    // Immutable
    protected final Class<T> itemEventClass;
    // Registered controls, keyed by label.
    private final Map<String, IEventGuardControl<T>> controlsPerLabel = new HashMap<>();
    // IEventGuardControl based on the default control labels, can be just set from inits.
    private IEventGuardControl<T> defaultControl;
    // IEventGuardControl based on all the control labels, #initialize()
    private IEventGuardControl<T> allControl;

    /**
     * The subclass initialize() runs before the subclass constructor body, so subclass fields are
     * still unset while it runs.
     */
    public AEventGuardControlProvider(Class<T> itemEventClass) {
        this.itemEventClass = itemEventClass;
        // Must run before the two controls below, which read the labels it registers.
        this.initialize();
        // A default set through setDefaultControl during initialize() takes precedence over the
        // built one.
        if (defaultControl == null) this.defaultControl = this.buildDefaultControl();
        // This is a view over the map values, so labels registered after construction are also
        // checked by it.
        this.allControl = IEventGuardControl.allMatch(controlsPerLabel.values());
    }

    /**
     * Only takes effect on the built default when called from initialize(); a later call just
     * replaces the returned value.
     */
    protected void setDefaultControl(IEventGuardControl<T> defaultControl) { this.defaultControl = defaultControl; }

    /**
     * Add a control to an event guard control provider.
     * @param label - Label for the control. Query the provider using the same label
     * @param control - Control for the label.
     *****************************************************************************************************************
     */
    protected void registerControl(String label, IEventGuardControl<T> control) {
        // Registering an existing label replaces the earlier control for it.
        this.controlsPerLabel.put(label, control);
    }

    /**
     * Builds the default event guard control, used to serve a default {@link IEventGuardControl} on the item builder.
     * Can be overridden. Returns a {@link IEventGuardControl#allMatch(IEventGuardControl[])} control of all the
     * registered control, or {@link IEventGuardControl#classesEquals()} if no control was registered.
     * @return - The default {@link IEventGuardControl} control.
     *****************************************************************************************************************
     */
    protected IEventGuardControl<T> buildDefaultControl() {
        // With no labels this returns the always-true classesEquals control rather than an empty
        // allMatch.
        if (this.controlsPerLabel.isEmpty()) return IEventGuardControl.defaultControl();
        else return IEventGuardControl.allMatch(this.controlsPerLabel.values());
    }

    /**
     * Initialization of the provider. Shall register the events labels through {@link #registerControl(String, IEventGuardControl)}.
     *****************************************************************************************************************
     */
    protected abstract void initialize();

    /**
     * The default event guard control. See {@link IEventGuardControl#defaultControl()}.
     * @return - The default {@link IEventGuardControl}.
     *****************************************************************************************************************
     */
    public IEventGuardControl<T> getDefaultControl() { return this.defaultControl; }

    /**
     * An all event guard control. See {@link #initialize()}.
     * @return - The all {@link IEventGuardControl}.
     *****************************************************************************************************************
     */
    public IEventGuardControl<T> getAllControl() { return this.allControl; }

    /**
     * Retrieves the event class associated to the event guard control.
     * @return - Event class, see {@link AItemEvent}
     *****************************************************************************************************************
     */
    public Class<T> getItemEventClass() {
        return this.itemEventClass;
    }

    /**
     * Retrieves the registered control for the label.
     * @param label - Label of the control, see {@link #registerControl(String, IEventGuardControl)}.
     * @return - The fetched {@link IEventGuardControl}, if found. Null otherwise.
     *****************************************************************************************************************
     */
    public IEventGuardControl<T> getControlForLabel(String label) {
        // Returns null for a label that was never registered.
        return this.controlsPerLabel.get(label);
    }

    public boolean hasRegisteredLabels() {
        return !this.controlsPerLabel.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Providers of different subclasses are never equal, even for the same event class.
        if (o == null || getClass() != o.getClass()) return false;
        AEventGuardControlProvider<?> that = (AEventGuardControlProvider<?>) o;
        // Equality and hash code depend only on the event class, not on the registered controls.
        return Objects.equals(itemEventClass, that.itemEventClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemEventClass);
    }

    @Override
    public String toString() {
        return "AEventGuardControlProvider{" +
                "itemEventClass=" + itemEventClass +
                '}';
    }
}
