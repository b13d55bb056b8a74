/*
 * Enumerates the two ways an area's size can change: contracting or expanding.
 */
package eu.jaltano.area;

public enum AreaSizeModificationAction {
    CONTRACT,
    EXPAND;
}
