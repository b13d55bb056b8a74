/*
 * Enumerates the two item kinds, MATERIAL and HEAD.
 */
package fr.belbelia.itemlib.item.json.data.attr;

public enum ItemType {
    MATERIAL,
    HEAD;
}
