/*
 * Matches an item event by the class of the Bukkit event it wraps. The filter can be built from a
 * class object or from a class name, the form that can be restored from JSON. The name is turned
 * into a class the first time the filter runs. The comparison used is chosen by the Method enum.
 */
package fr.belbelia.itemlib.item.event.filter.bukkit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.function.BiPredicate;

import org.bukkit.event.Event;

public class ClassBukkitItemEventFilter extends BukkitEventBasedItemEventFilter {

    /**
     * Fully qualified class name, kept so the filter can be serialized and rebuilt.
     */
    @Expose
    @SerializedName("className")
    private String className;

    /**
     * Comparison mode, and it may be absent in the data.
     */
    @Expose
    @SerializedName("method")
    private Method method;

    /**
     * Not exposed to Gson, so it is null after deserialization until buildEventClass() resolves it
     * from className.
     */
    private Class<? extends Event> eventClass;

    public ClassBukkitItemEventFilter(String className, Method method) {
        this.className = className;
        this.method = method;
    }

    /**
     * Both the name, for serialization, and the resolved class are set, so no lookup is needed
     * later.
     */
    public ClassBukkitItemEventFilter(Class<? extends Event> eventClass, Method method) {
        this(eventClass.getName(), method);
        this.eventClass = eventClass;
    }

    @Override
    protected boolean filterValue(Event event) {
        // Must run before the comparison, because eventClass may still be null.
        buildEventClass();
        // This uses the wrapped event's runtime class, not the parent's bukkitEventClass field.
        Class<? extends Event> receivedEventClass = event.getClass();
        // A missing method, for example when it is omitted from the JSON, falls back to exact
        // equality.
        Method m = this.method != null ? this.method : Method.EQUALS;
        // The configured class goes first. With ASSIGNABLE, a configured PlayerEvent matches a
        // received PlayerToggleSneakEvent, but not the reverse.
        return m.areSame(this.eventClass, receivedEventClass);
    }

    @SuppressWarnings("unchecked")
    private void buildEventClass() {
        // Resolution happens at most once, on success.
        if(this.eventClass != null)
            return;
        try {
            Class<?> clazz = Class.forName(this.className);
            // A class that loads but is not an Event is rejected, such as java.lang.String.
            if(!Event.class.isAssignableFrom(clazz))
                throw new IllegalArgumentException(
                        String.format("Class from className '%s' doesn't extend from Bukkit Event class",
                                this.className));
            this.eventClass = (Class<? extends Event>)clazz;
        } catch (ClassNotFoundException e) {
            // On either failure eventClass stays null, so each later call tries again and throws
            // again.
            throw new RuntimeException(String.format("Unable to create ClassBukkitItemEventFilter from className '%s'", className), e);
        }
    }




    /**
     * Each constant wraps a test of (configured class, received class).
     */
    public enum Method {
        EQUALS(Class::equals),
        /**
         * isAssignableFrom is true when the received class is the configured one or a subtype of
         * it.
         */
        ASSIGNABLE(Class::isAssignableFrom),
        ;

        private BiPredicate<Class<? extends Event>, Class<? extends Event>> comparator;

        Method(BiPredicate<Class<? extends Event>, Class<? extends Event>> comparator) {
            this.comparator = comparator;
        }

        public boolean areSame(Class<? extends Event> clazz1, Class<? extends Event> clazz2) {
            // Argument order matters for ASSIGNABLE.
            return this.comparator.test(clazz1, clazz2);
        }
    }
}
