// Stand-in Paper server: an item lying on the ground, dropped by a player or a plug-in.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * A dropped item, 0.25 by 0.25; it stays until removed (nobody picks it up on the stand-in).
 */
public class StandInItem extends StandInEntity implements Item {

    private ItemStack itemStack;

    StandInItem(StandInWorld world, Location location, ItemStack itemStack) {
        super(world, location, EntityType.ITEM, UUID.randomUUID(), 0.25, 0.25);
        this.itemStack = itemStack;
    }

    @Override
    public ItemStack getItemStack() {
        return itemStack;
    }

    /**
     * @param stack the item it is from now on
     */
    public void setItemStack(ItemStack stack) {
        this.itemStack = stack.clone();
    }
}
