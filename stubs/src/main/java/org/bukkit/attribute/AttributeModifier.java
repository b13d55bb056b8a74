// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.attribute;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.inventory.EquipmentSlot;

/**
 * A change to an attribute: an amount applied by an operation, optionally only in one equipment slot.
 */
public class AttributeModifier implements Serializable {

    /**
     * Bukkit's class also offers getUniqueId and getSlot; this stub keeps both fields but has no
     * getters for them.
     */
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    /**
     * A modifier with a random UUID, active in every slot.
     */
    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation, null);
    }

    /**
     * @param slot the slot the modifier is active in, or null for every slot
     */
    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
        this.uuid = Objects.requireNonNull(uuid, "UUID cannot be null");
        this.name = Objects.requireNonNull(name, "Name cannot be null");
        this.amount = amount;
        this.operation = Objects.requireNonNull(operation, "Operation cannot be null");
        this.slot = slot;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the amount
     */
    public double getAmount() {
        return amount;
    }

    /**
     * @return the operation
     */
    public Operation getOperation() {
        return operation;
    }

    /**
     * @return the modifier as a map: uuid and name (strings), operation (ordinal), amount, and slot (name) if any
     */
    public Map<String, Object> serialize() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uuid", uuid.toString());
        data.put("name", name);
        data.put("operation", operation.ordinal());
        data.put("amount", amount);
        if (slot != null) {
            data.put("slot", slot.name());
        }
        return data;
    }

    /**
     * Reads a map written by {@link #serialize()}; numbers may also be given as text.
     *
     * @param args the map
     * @return the modifier
     */
    public static AttributeModifier deserialize(Map<String, Object> args) {
        Object slotName = args.get("slot");
        EquipmentSlot slot = slotName == null ? null : EquipmentSlot.valueOf(slotName.toString().toUpperCase());
        return new AttributeModifier(UUID.fromString(args.get("uuid").toString()), (String) args.get("name"),
                toNumber(args.get("amount")).doubleValue(), Operation.values()[toNumber(args.get("operation")).intValue()], slot);
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number number) {
            return number;
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeModifier other && uuid.equals(other.uuid) && name.equals(other.name)
                && amount == other.amount && operation == other.operation && slot == other.slot;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, amount, operation, slot);
    }

    /**
     * How the amount is applied.
     */
    public enum Operation {
        /**
         * Adds the amount.
         */
        ADD_NUMBER,
        /**
         * Adds the amount times the base value.
         */
        ADD_SCALAR,
        /**
         * Multiplies by one plus the amount.
         */
        MULTIPLY_SCALAR_1
    }
}
