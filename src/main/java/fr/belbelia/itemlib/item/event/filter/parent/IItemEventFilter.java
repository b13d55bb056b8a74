/*
 * Declares the single test, filter(AItemEvent), that every item event filter implements. Its
 * static factory methods build filters so callers don't have to name the concrete classes. The
 * generic group builds constant, all-match, any-match and negating filters that nest inside one
 * another. The remaining groups create filters on the wrapped Bukkit event class, on the player
 * and on click events. Each factory returns a new instance.
 */
package fr.belbelia.itemlib.item.event.filter.parent;

import fr.belbelia.itemlib.item.event.event.ItemClickEvent;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.bukkit.ClassBukkitItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerHasPermissionItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerIsOPItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerNameItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerSneakingItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerUUIDItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.specific.ItemClickEventFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.event.Event;

/**
 * An ItemEventFilter tests an {@link AItemEvent}
 */
public interface IItemEventFilter {



    // -------------------------------------------------- //
    //                 UTILS - GENERIC                    //
    // -------------------------------------------------- //

    static IItemEventFilter alwaysTrue() {
        // A new instance is returned on every call, not a shared one.
        return new AlwaysTrueItemEventFilter();
    }

    static IItemEventFilter alwaysFalse() {
        return new AlwaysFalseItemEventFilter();
    }

    /**
     * Returns {@link AlwaysTrueItemEventFilter} if the parameter is true, {@link AlwaysFalseItemEventFilter} otherwise
     * @param filterReturnValue whether the filter should always return true or false
     * @return the IItemEventFilter
     */
    static IItemEventFilter always(boolean filterReturnValue) {
        // For example, always(false) gives a filter whose filter() returns false for any event.
        return filterReturnValue ? IItemEventFilter.alwaysTrue() : IItemEventFilter.alwaysFalse();
    }

    /**
     * Arrays.asList wraps the varargs array without copying it. With no arguments it gives an
     * empty list, which passes everything.
     */
    static IItemEventFilter allMatch(IItemEventFilter... filters) {
        return IItemEventFilter.allMatch(Arrays.asList(filters));
    }

    static IItemEventFilter allMatch(Collection<IItemEventFilter> filters) {
        // The copy has static type ArrayList, so the List overload is chosen as the most specific
        // one rather than this method calling itself forever. It also detaches the filter from the
        // caller's collection.
        return IItemEventFilter.allMatch(new ArrayList<>(filters));
    }

    /**
     * A List argument is passed straight through uncopied, so the filter sees later changes made
     * by the caller.
     */
    static IItemEventFilter allMatch(List<IItemEventFilter> filters) {
        return new AllMatchTrueItemEventFilter(filters);
    }

    /**
     * With no arguments the list is empty and the resulting filter rejects everything.
     */
    static IItemEventFilter anyMatch(IItemEventFilter... filters) {
        return IItemEventFilter.anyMatch(Arrays.asList(filters));
    }

    static IItemEventFilter anyMatch(Collection<IItemEventFilter> filters) {
        // Copying into an ArrayList makes the List overload the target, which ends the chain of
        // overloads.
        return IItemEventFilter.anyMatch(new ArrayList<>(filters));
    }

    static IItemEventFilter anyMatch(List<IItemEventFilter> filters) {
        // Not copied, so the filter follows later changes made by the caller.
        return new AnyMatchTrueItemEventFilter(filters);
    }

    /**
     * Wraps the given filter and inverts its result.
     */
    static IItemEventFilter negate(IItemEventFilter filter) {
        return new NegateItemEventFilter(filter);
    }
    
    
    
    // -------------------------------------------------- //
    //                 UTILS - BUKKIT                     //
    // -------------------------------------------------- //

    static IItemEventFilter bukkitEventClass(Class<? extends Event> eventClass) {
        // Exact class equality is the default, so subclasses of eventClass do not match.
        return bukkitEventClass(eventClass, ClassBukkitItemEventFilter.Method.EQUALS);
    }

    static IItemEventFilter bukkitEventClass(Class<? extends Event> eventClass, ClassBukkitItemEventFilter.Method method) {
        // Uses the constructor that stores the resolved class, so no name lookup happens later.
        return new ClassBukkitItemEventFilter(eventClass, method);
    }
    
    
    
    // -------------------------------------------------- //
    //                 UTILS - PLAYER                     //
    // -------------------------------------------------- //

    static IItemEventFilter playerHasPermission(String permission, boolean shouldHave) {
        // shouldHave sets whether having the permission counts as passing.
        return new PlayerHasPermissionItemEventFilter(permission, shouldHave);
    }

    /**
     * shouldBeOp sets whether being an operator counts as passing.
     */
    static IItemEventFilter playerIsOp(boolean shouldBeOp) {
        return new PlayerIsOPItemEventFilter(shouldBeOp);
    }

    static IItemEventFilter playerName(String playerName) {
        return new PlayerNameItemEventFilter(playerName);
    }

    static IItemEventFilter playerUUID(UUID playerUUID) {
        return new PlayerUUIDItemEventFilter(playerUUID);
    }

    /**
     * shouldBeSneaking sets which sneaking state counts as passing.
     */
    static IItemEventFilter playerSneaking(boolean shouldBeSneaking) {
        return new PlayerSneakingItemEventFilter(shouldBeSneaking);
    }

    
    
    // -------------------------------------------------- //
    //                 UTILS - ITEM EVENTS                //
    // -------------------------------------------------- //

    static IItemEventFilter itemClickEvent(ItemClickEvent.Click click) {
        // Builds a filter for the given click value.
        return new ItemClickEventFilter(click);
    }







    // -------------------------------------------------- //
    //                 ABSTRACT METHODS                   //
    // -------------------------------------------------- //

    /**
     * Tests the {@link AItemEvent} passed in parameter
     */
    boolean filter(AItemEvent itemEvent);
}
