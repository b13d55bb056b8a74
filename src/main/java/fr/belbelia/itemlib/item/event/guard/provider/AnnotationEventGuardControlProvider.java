package fr.belbelia.itemlib.item.event.guard.provider;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Implementation of {@link AEventGuardControlProvider}, which adds control on all the event fields annotated.
 * See {@link EventGuardField}. The setting {@link EventGuardField#usedByDefault()} allows to use the default
 * controls for the annotated fields on specific listeners, by default this is true.
 * @param <T> - Event type, see {@link AItemEvent}
 */
public class AnnotationEventGuardControlProvider<T extends AItemEvent> extends AEventGuardControlProvider<T> {

    public AnnotationEventGuardControlProvider(Class<T> itemEventClass) {
        super(itemEventClass);
    }

    /**
     * Retrieves all the {@link EventGuardField} annotated fields on the event, and registers a control for them,
     * based on equality of the field. Uses the {@link AEventGuardControlProvider#setDefaultControl(IEventGuardControl)}
     * combined with {@link IEventGuardControl#allMatch(IEventGuardControl[])} to set the corresponding
     * default control.
     *****************************************************************************************************************
     */
    @Override
    protected void initialize() {
        final Set<String> usedByDefaultFieldNames = new HashSet<>();

        // Itterate over super classes, allows the inheritence of the fields control.
        Class<?> eventClass = itemEventClass;
        // Stops at the first superclass that is not an AItemEvent, so fields of Object and other
        // bases are never read.
        while (eventClass != null && AItemEvent.class.isAssignableFrom(eventClass)) {
            // Subclass fields are registered first, so a superclass field with the same fieldName
            // replaces the subclass control for that label.
            this.buildClassFields(eventClass, usedByDefaultFieldNames);
            eventClass = eventClass.getSuperclass();
        }

        // If no field is used by default, the provider builds its default from all registered
        // labels instead.
        if (!usedByDefaultFieldNames.isEmpty()) {
            final List<IEventGuardControl<T>> defaultControls =
                    usedByDefaultFieldNames.stream()
                            .map(this::getControlForLabel)
                            .collect(Collectors.toList());
            // Field names are collected in a set, so a label shared by several fields appears only
            // once here.
            this.setDefaultControl(IEventGuardControl.allMatch(defaultControls));
        }
    }

    private void buildClassFields(Class<?> clazz, Set<String> usedByDefaultFieldNames) {
        final Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.isAnnotationPresent(EventGuardField.class)) {
                // Needed to read private fields through reflection in the extractor below.
                field.setAccessible(true);

                final EventGuardField annotation = field.getAnnotation(EventGuardField.class);
                // The label comes from the annotation, not the Java field name, so two fields with
                // the same label overwrite one another.
                String fieldName = annotation.fieldName();
                boolean usedByDefault = annotation.usedByDefault();

                final Function<T, ?> fieldExtractor = itemEvent -> {
                    try { return field.get(itemEvent); }
                    catch (Exception e) {
                        // Checked reflection errors are wrapped so they can be thrown from inside
                        // a Function.
                        throw new RuntimeException(String.format("(AnnotationEventGuardControlProvider) Unable to retrieve the field value of '%s'", field.getName()), e);
                    }
                };
                this.registerControl(fieldName, IEventGuardControl.fieldsEquals(fieldExtractor));

                if (usedByDefault) {
                    usedByDefaultFieldNames.add(fieldName);
                }
            }
        }
    }

}
