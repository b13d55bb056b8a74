package fr.belbelia.itemlib.item.event.guard.provider;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used for the automated creation of equality check based on a field of a {@link fr.belbelia.itemlib.item.event.event.parent.AItemEvent}.
 * See {@link AnnotationEventGuardControlProvider}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface EventGuardField {

    // Label under which the field control is registered; must be unique across the event class and
    // its superclasses.
    String fieldName();

    // True puts the field in the provider's default control as well as the all control.
    boolean usedByDefault() default true;
}
