/*
 * Combines several filters and passes an item event when at least one of them passes it.
 */
package fr.belbelia.itemlib.item.event.filter.parent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.List;

public class AnyMatchTrueItemEventFilter implements IItemEventFilter {

    /**
     * Stored by reference, so later changes to the list change the result.
     */
    @Expose
    @SerializedName("filters")
    private List<IItemEventFilter> filters;


    public AnyMatchTrueItemEventFilter(List<IItemEventFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean filter(AItemEvent itemEvent) {
        // An empty list rejects every event. Evaluation stops at the first filter that passes.
        return filters.stream().anyMatch(filter -> filter.filter(itemEvent));
    }
}
