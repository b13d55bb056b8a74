// Stand-in Paper server: short one-line texts for items, inventories and entities, as the output shows them.
package standin.server;

import java.util.Locale;
import java.util.StringJoiner;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Texts the console prints for things players see.
 */
final class Describe {

    private Describe() {
    }

    /**
     * @return "TYPE xN" and the display name in quotes, or "nothing" for no item or air
     */
    static String item(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(Output.plain(meta.getDisplayName())).append('"');
        }
        return text.toString();
    }

    /**
     * @return the filled slots as "slot: item", separated by semicolons, or "empty"
     */
    static String contents(Inventory inventory) {
        StringJoiner slots = new StringJoiner("; ");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                slots.add(slot + ": " + item(item));
            }
        }
        return slots.length() == 0 ? "empty" : slots.toString();
    }

    /**
     * @return the entity's id, type, name and place, and a text display's text
     */
    static String entity(Entity entity) {
        String name = entity.getCustomName() != null ? " \"" + Output.plain(entity.getCustomName()) + "\"" : "";
        String text = entity instanceof StandInDisplay.Text display
                ? " text \"" + Output.plain(display.text()).replace("\n", " | ") + "\"" : "";
        return "#" + entity.getEntityId() + " " + entity.getType() + name + " at " + location(entity.getLocation()) + text;
    }

    /**
     * @return "x y z" with two decimals, the yaw and pitch when not zero, and the world
     */
    static String location(Location location) {
        String text = String.format(Locale.ROOT, "%.2f %.2f %.2f", location.getX(), location.getY(),
                location.getZ());
        if (location.getYaw() != 0 || location.getPitch() != 0) {
            text += String.format(Locale.ROOT, " yaw %.1f pitch %.1f", location.getYaw(),
                    location.getPitch());
        }
        return text + (location.getWorld() == null ? "" : " in " + location.getWorld().getName());
    }
}
