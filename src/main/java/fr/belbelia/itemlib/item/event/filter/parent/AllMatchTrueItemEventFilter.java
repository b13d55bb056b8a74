/*
 * Combines several filters and passes an item event only when every one of them passes it.
 */
package fr.belbelia.itemlib.item.event.filter.parent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.List;

public class AllMatchTrueItemEventFilter implements IItemEventFilter {

    /**
     * Kept as given and not copied, so later changes to the list change the result.
     */
    @Expose
    @SerializedName("filters")
    private List<IItemEventFilter> filters;


    public AllMatchTrueItemEventFilter(List<IItemEventFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean filter(AItemEvent itemEvent) {
        // An empty list passes every event. Evaluation stops at the first filter that fails.
        return filters.stream().allMatch(filter -> filter.filter(itemEvent));
    }
}
