/*
 * Names the four turn directions that IRotatableComponent.rotate accepts for a component.
 */
package eu.jaltano.component;

public enum RotationType {

    LEFT, RIGHT, UP, DOWN;
}
