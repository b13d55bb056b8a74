package fr.belbelia.itemlib.item.json.data.attr;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;

/**
 * An attribute modifier an item applies, with the attribute it modifies.
 */
public class ItemAttribute {
    /**
     * Both fields are final and set once in the constructor. Nothing here checks for null, so a
     * null attribute or modifier is stored as given.
     */
    private final Attribute attribute;
    private final AttributeModifier attributeModifier;

    /**
     * @param attribute         the attribute modified
     * @param attributeModifier the modifier applied to it
     */
    public ItemAttribute(Attribute attribute, AttributeModifier attributeModifier) {
        this.attribute = attribute;
        this.attributeModifier = attributeModifier;
    }

    /**
     * @return the attribute modified
     */
    public Attribute getAttribute() {
        return attribute;
    }

    /**
     * @return the modifier applied to the attribute
     */
    public AttributeModifier getAttributeModifier() {
        return attributeModifier;
    }
}
