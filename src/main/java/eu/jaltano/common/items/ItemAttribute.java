/*
 * Lists six kinds of item property as constants with no data.
 */
package eu.jaltano.common.items;

public enum ItemAttribute {
    TEXTURE,
    MATERIAL,
    COLOR,
    ENCHANT,
    COMPONENT_TYPE,
    CUSTOM_MODEL_DATA
}
