package eu.jaltano.lib.geantyref;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Модель захваченного типа с верхними и нижними границами, исходной переменной типа и wildcard-типом.
 */
public interface CaptureType extends Type {

    /**
     * Получить массив верхних границ типа.
     *
     * @return A possibly empty array of Type objects indicating upper bounds for this type.
     */
    Type[] getUpperBounds() ;

    /**
     * The only mutator here; lower bounds, variable and wildcard have no setter.
     */
    void setUpperBounds( Type[] upperBounds );

    Type[] getLowerBounds() ;

    TypeVariable<?> getTypeVariable();

    WildcardType getWildcardType();

}
