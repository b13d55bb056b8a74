/*
 * Declares which item events depend on other item events being present; the single entry says a
 * projectile hit event depends on the projectile launch event. Each constant keeps its event class
 * and a set of dependency classes, and getDependencies gathers the dependencies of every constant
 * whose event class equals the one asked for.
 */
package fr.belbelia.itemlib.item.event;

import com.google.common.collect.Sets;

import fr.belbelia.itemlib.item.event.event.ItemProjectileHitEvent;
import fr.belbelia.itemlib.item.event.event.ItemProjectileLaunchEvent;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public enum ItemEventDependencies {
    ITEM_PROJECTILE_HIT_EVENT(ItemProjectileHitEvent.class, ItemProjectileLaunchEvent.class);

    private Class<? extends AItemEvent> eventClass;
    private Set<Class<? extends AItemEvent>> eventDependencies;

    @SafeVarargs
    ItemEventDependencies(Class<? extends AItemEvent> eventClass, Class<? extends AItemEvent>... eventDependencies) {
        this.eventClass = eventClass;
        // Guava copies the varargs into a mutable HashSet, dropping duplicates.
        this.eventDependencies = Sets.newHashSet(eventDependencies);
    }

    public static Set<Class<? extends AItemEvent>> getDependencies(Class<? extends AItemEvent> eventClass) {
        // Unions the sets of all matching constants; a class with no entry, such as the launch
        // event, gets an empty set.
        return Arrays.stream(values())
                .filter(itemEventDependencies -> itemEventDependencies.eventClass.equals(eventClass))
                .flatMap(itemEventDependencies -> itemEventDependencies.eventDependencies.stream())
                .collect(Collectors.toSet());
    }
}
