/*
 * Guard control described by a list of label names, each resolved through the event type's control
 * provider and joined into one control that requires all of them. The names are read from the Gson
 * field "names". Equality follows the list, so two instances with the same names in the same order
 * collapse into one entry of a Set.
 */
package fr.belbelia.itemlib.item.json.data.attr.guard.control;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MultipleFieldItemEventGuardControl implements ISerializableEventGuardControl {

    @SerializedName("names")
    @Expose
    private List<String> names;

    public MultipleFieldItemEventGuardControl (List<String> names) {
        this.names = names;
    }

    @Override
    public <T extends AItemEvent> IEventGuardControl<T> createControl(AEventGuardControlProvider<T> controlProvider) {

        List<IEventGuardControl<T>> subControls = new ArrayList<>();

        for(String name : this.names) {
            // Each name is looked up every time createControl runs; an unknown label fails at
            // once, with the label and the provider class in the message.
            IEventGuardControl<T> control = controlProvider.getControlForLabel(name);
            if(control == null) {
                throw new IllegalStateException(String.format("Field control with name '%s' unknown by the control provider '%s'", name, controlProvider.getClass().getName()));
            }

            subControls.add(control);
        }

        // Sub-controls keep the order of the names, duplicates included.
        return IEventGuardControl.allMatch(subControls);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MultipleFieldItemEventGuardControl that = (MultipleFieldItemEventGuardControl) o;
        return Objects.equals(names, that.names);
    }

    @Override
    public int hashCode() {
        return Objects.hash(names);
    }

    @Override
    public String toString() {
        return "MultipleFieldItemEventGuardControl{" +
                "names=" + names +
                '}';
    }

}
