/*
 * Inverts the answer of one nested filter.
 */
package fr.belbelia.itemlib.item.event.filter.parent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

public class NegateItemEventFilter implements IItemEventFilter {



    /**
     * A nested filter, so any filter tree can be inverted.
     */
    @Expose
    @SerializedName("filter")
    private IItemEventFilter filter;

    public NegateItemEventFilter(IItemEventFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean filter(AItemEvent itemEvent) {
        // Calls the nested filter and flips its result, so a negated alwaysTrue() rejects every
        // event.
        return !filter.filter(itemEvent);
    }
}
