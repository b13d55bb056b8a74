/*
 * Stores only a control's name and, when asked, turns it into a real control by looking that name
 * up in the given provider. Gson reads and writes the name field. Each call to createControl
 * repeats the lookup and throws rather than return null. Equality, hash code and string form
 * depend on the name alone.
 */
package fr.belbelia.itemlib.item.json.data.attr.guard.control;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;

import java.util.Objects;

/**
 * Uses the one control the provider knows under the given name.
 */
public class FieldItemEventGuardControl implements ISerializableEventGuardControl {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * @param name label of the control, as registered in the control provider
     */
    public FieldItemEventGuardControl (String name) {
        this.name = name;
    }

    /**
     * @throws IllegalStateException when the provider knows no control under the name
     */
    @Override
    public <T extends AItemEvent> IEventGuardControl<T> createControl(AEventGuardControlProvider<T> controlProvider) {
        // The lookup is made on every call, so the result follows whatever the provider holds at
        // that moment.
        IEventGuardControl<T> control = controlProvider.getControlForLabel(this.name);
        // A missing label becomes an exception here, so callers never get a null control; a name
        // such as "foo" unknown to the provider raises IllegalStateException naming both the name
        // and the provider class.
        if(control == null) {
            throw new IllegalStateException(String.format("Field control with name '%s' unknown by the control provider '%s'", this.name, controlProvider.getClass().getName()));
        }
        return control;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass is never equal to an instance of
        // this class.
        if (o == null || getClass() != o.getClass()) return false;
        FieldItemEventGuardControl that = (FieldItemEventGuardControl) o;
        // Two controls whose names are both null count as equal.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return "FieldItemEventGuardControl{" +
                "name='" + name + '\'' +
                '}';
    }

}
