/*
 * Predicate over the library, a condition-action handle and an event, which is also Serializable
 * so lambdas can be serialized.
 */
package fr.belbelia.eventwrapperlib.data.condition;

import fr.belbelia.eventwrapperlib.ConditionActionHandle;
import fr.belbelia.eventwrapperlib.EventWrapperLib;

import java.io.Serializable;

@FunctionalInterface
public interface SerializableTriPredicate<T> extends TriPredicate<EventWrapperLib, ConditionActionHandle, T>, Serializable {}
