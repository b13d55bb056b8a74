// Stand-in Paper server: a player's inventory: 36 storage slots (hotbar first), armour, off hand and the held slot.
package standin.server;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The 41 slots of a player, numbered as on the host: 0 to 8 the hotbar, 9 to 35 the rest of the storage, 36 to 39
 * boots, leggings, chestplate and helmet, 40 the off hand.
 */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    private static final int STORAGE = 36;
    private static final int BOOTS = 36;
    private static final int LEGGINGS = 37;
    private static final int CHESTPLATE = 38;
    private static final int HELMET = 39;
    private static final int OFF_HAND = 40;

    private volatile int heldSlot;

    StandInPlayerInventory(StandInPlayer player) {
        super(player, 41, "Inventory");
    }

    /**
     * @return the inventory slot of an equipment slot
     */
    int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> heldSlot;
            case OFF_HAND -> OFF_HAND;
            case FEET -> BOOTS;
            case LEGS -> LEGGINGS;
            case CHEST -> CHESTPLATE;
            case HEAD -> HELMET;
            default -> throw new IllegalArgumentException("No player slot for " + slot);
        };
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(getContents(), 0, STORAGE);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), BOOTS, HELMET + 1);
    }

    @Override
    public ItemStack[] getExtraContents() {
        return Arrays.copyOfRange(getContents(), OFF_HAND, OFF_HAND + 1);
    }

    @Override
    protected int endStorageSlot() {
        return STORAGE;
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(HELMET);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(CHESTPLATE);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(LEGGINGS);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    /**
     * @return the held item, or air (never null, as on the host)
     */
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    /**
     * @return the off-hand item, or air (never null, as on the host)
     */
    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    /**
     * @throws IllegalArgumentException if the slot is not 0 to 8
     */
    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }
}
