/*
 * Typed handle that pairs an argument label with its value class. ArgumentBase.key hands these out
 * and keeps them, so a later label change renames every key already issued.
 */
package fr.belbelia.commandlib.arguments;

public class ArgumentKey<T> {

    private String label;
    private Class<T> typeClass;

    ArgumentKey(String label, Class<T> typeClass) {
        this.label = label;
        this.typeClass = typeClass;
    }

    public String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }


    public Class<T> getTypeClass() {
        return typeClass;
    }
    
}
