package eu.jaltano.common.inventory.saving.mapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns an inventory into the text stored in the database and back: the number of slots, then
 * each slot's stack (or null), serialized by Bukkit and encoded in Base64.
 */
public class InventoryMapper {

    /**
     * The created inventory's size must be a whole number of rows.
     */
    private static final int ROW_SIZE = 9;

    private InventoryMapper() {
    }

    /**
     * @param playerInventory a player's inventory
     * @return its contents as stored text
     * @throws IOException when a stack cannot be serialized
     */
    public static String toEntity(PlayerInventory playerInventory) throws IOException {
        ItemStack[] contents = playerInventory.getContents();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream output = new BukkitObjectOutputStream(bytes)) {
            // The count comes first, so the reader knows how many objects follow.
            output.writeInt(contents.length);
            for (ItemStack itemStack : contents) {
                // Empty slots are written as null, so each slot keeps its index.
                output.writeObject(itemStack);
            }
        }
        // Base64 lets the binary stream be stored as text.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * @param savedInventory stored text made by {@link #toEntity(PlayerInventory)}
     * @return an inventory holding the stored stacks in their slots (its size rounded up to whole
     * rows)
     * @throws IOException when the text is no stored inventory
     */
    public static Inventory toInventory(String savedInventory) throws IOException {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(savedInventory);
        } catch (IllegalArgumentException exception) {
            // The Base64 failure is rethrown as an IOException, so callers handle only one
            // exception type.
            throw new IOException("The saved inventory is not Base64.", exception);
        }
        try (BukkitObjectInputStream input = new BukkitObjectInputStream(new ByteArrayInputStream(bytes))) {
            int size = input.readInt();
            // The size is rounded up to whole rows, with one row at least: 41 slots give 45, and 0
            // gives 9.
            Inventory inventory = Bukkit.createInventory(null, Math.max(ROW_SIZE, (size + ROW_SIZE - 1) / ROW_SIZE * ROW_SIZE));
            for (int slot = 0; slot < size; slot++) {
                // Slots past the stored count stay empty.
                inventory.setItem(slot, (ItemStack) input.readObject());
            }
            return inventory;
        } catch (ClassNotFoundException | ClassCastException exception) {
            throw new IOException("The saved inventory holds something else than item stacks.", exception);
        }
    }
}
