package eu.jaltano.common.inventory;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.dependency.protocollib.ProtocolLibIntegration;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.preview.RotationPreviewRenderer;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Abstract shortcutBar inventory
 */
public abstract class AShortcutBarInventory extends AInventory {

    /** Renderer d'aperçu de rotation (nul si le composant n'est pas rotatable ou si la fonctionnalité est désactivée). */
    private RotationPreviewRenderer rotationPreviewRenderer;

    /**
     * Constructor of abstract shortcutBar inventory
     *
     * @param player LasersPlayer's LEPlayer
     */
    protected AShortcutBarInventory(LEPlayer player) {
        super(player);
    }

    /**
     * Crée le renderer d'aperçu de rotation si la fonctionnalité est activée et que le composant contrôlé est rotatable, puis déclenche
     * un premier rafraîchissement. Sans effet si le composant n'est pas rotatable ou si la fonctionnalité est désactivée.
     */
    protected void initRotationPreview() {
        // The renderer is created only when the feature is on and the component is rotatable.
        // Otherwise it stays null and every preview method returns early.
        if (ProtocolLibIntegration.getInstance().isRotationPreviewEnabled() && (getComponent() instanceof IRotatableComponent)) {
            rotationPreviewRenderer = new RotationPreviewRenderer();
        }
        if (rotationPreviewRenderer != null && player.getBukkitPlayer() != null) {
            int currentSlot = player.getBukkitPlayer().getInventory().getHeldItemSlot();
            // Delayed by two ticks, using the slot read now, so the first refresh shows the slot
            // held when this method ran.
            Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
                onHeldSlotChanged(currentSlot);
            }, 2L);
        }
    }

    /**
     * Get the inventory content
     *
     * @return the inventory content
     */
    @Override
    public final ItemStack[] getContents() {
        // Nine slots match the hotbar, and a bar of more than nine items throws.
        ItemStack[] itemStacks = new ItemStack[9];
        int columnIndex = 0;
        ArrayList<Item> shortcutBarInventory = getShortcutBar();
        if (shortcutBarInventory.size() > 9) {
            throw new IllegalStateException("Too much lines in the inventory.");
        }
        for (Item item : shortcutBarInventory) {
            itemStacks[columnIndex] = ItemsFactory.getInstance().getItemStack(item, player.getBukkitPlayer());
            columnIndex++;
        }    
        // Only indexes up to 7 are padded with EMPTY, so index 8 stays null when the bar has fewer
        // than nine items. Example: 3 items fill 0–2, EMPTY fills 3–7, and 8 is null.
        if (columnIndex < 8) {
            for (; columnIndex < 8; columnIndex++) {
                itemStacks[columnIndex] = ItemsFactory.getInstance().getItemStack(Item.EMPTY);
            }
        }
        return itemStacks;
    }

    /**
     * Update the inventory for the viewer
     */
    @Override
    public final void updateInventory() {
        ItemStack[] items = getContents();
        Inventory bukkitInventory = player.getBukkitPlayer().getInventory();
        // Overwrites hotbar slots 0–8 of the player's own inventory, including any null entries.
        for (int i = 0; i < items.length; i++) {
            bukkitInventory.setItem(i, items[i]);
        }
    }

    /**
     * Appelé lorsque la case tenue du joueur change : affiche l'aperçu de rotation correspondant au tool tenu en main, ou le masque. Sans
     * effet si aucun renderer d'aperçu n'existe.
     *
     * @param newSlot la nouvelle case tenue.
     */
    public void onHeldSlotChanged(int newSlot) {
        if (rotationPreviewRenderer == null) {
            return;
        }
        ArrayList<Item> shortcutBar = getShortcutBar();
        // A negative slot or a slot past the end of the bar hides the preview.
        if (newSlot >= 0 && newSlot < shortcutBar.size()) {
            Item item = shortcutBar.get(newSlot);
            RotationType rotationType = RotationPreviewRenderer.getRotationTypeFromItem(item);
            if (rotationType != null) {
                updatePreview(rotationType);
            } else {
                rotationPreviewRenderer.hide();
            }
        } else {
            rotationPreviewRenderer.hide();
        }
    }

    /**
     * Rafraîchit l'aperçu de rotation après qu'un item utilisé en main a tourné le composant. Pas de rafraîchissement si l'item ne correspond
     * à aucune rotation.
     *
     * @param item l'item qui vient d'être utilisé.
     */
    protected void refreshPreviewAfterRotation(Item item) {
        RotationType rotationType = RotationPreviewRenderer.getRotationTypeFromItem(item);
        if (rotationType != null) {
            updatePreview(rotationType);
        }
    }

    /**
     * Affiche l'aperçu du composant pour le type de rotation donné, si le composant est un armor stand.
     *
     * @param rotationType la rotation visée.
     */
    private void updatePreview(RotationType rotationType) {
        // The renderer exists for any rotatable component but shows only for armor stand
        // components.
        if (rotationPreviewRenderer == null || (getComponent() instanceof AArmorStandComponent) == false) {
            return;
        }
        // Nothing is shown when no Bukkit player is available.
        if (player.getBukkitPlayer() == null) {
            return;
        }
        rotationPreviewRenderer.show(player.getBukkitPlayer(), (AArmorStandComponent) getComponent(), rotationType);
    }

    /**
     * Appelé à la fermeture de l'inventaire : masque l'aperçu de rotation s'il existe.
     */
    @Override
    public void onClose() {
        if (rotationPreviewRenderer != null) {
            rotationPreviewRenderer.hide();
        }
    }

    /**
     * Get the shortcutbar inventory
     *
     * @return the shortcutbar inventory
     */
    protected abstract ArrayList<Item> getShortcutBar();

    /**
     * Appelé quand le joueur fait un clic droit sur un composant. Permet à l'inventaire d'intercepter cette interaction.
     *
     * <p>
     * L'implémentation par défaut ne fait rien (retourne {@code false}).
     *
     * @param component le composant cliqué.
     * @return {@code true} si l'inventaire a géré le clic et que l'appelant ne doit PAS appliquer le comportement par défaut.
     */
    public boolean onComponentRightClick(IComponent component) {
        return false;
    }

    /**
     * Hook déclenché quand la présence d'un joueur dans l'aire change. Par défaut, ne fait rien ; les sous-classes peuvent surcharger
     * pour un comportement spécifique.
     */
    public void onAreaPresenceChanged() {
    }
}
