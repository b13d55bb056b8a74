package eu.jaltano.component.common.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AHorizontallyPaginableOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IMaterialComponent;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Paginated menu choosing the material of a material component (burnable and winner blocks): every
 * full, solid block of the server, in name order, five a column. A click gives that material and
 * goes back to the component's shortcut bar.
 */
public class SelectMaterialInventory extends AHorizontallyPaginableOpenableInventory {

    /**
     * Stacks in one column of the menu.
     */
    private static final int COLUMN_HEIGHT = 5;
    /**
     * The materials offered: full, solid, opaque blocks.
     */
    private static final List<Material> MATERIALS = Arrays.stream(Material.values())
            .filter(material -> !material.isLegacy() && material.isBlock() && material.isSolid() && material.isOccluding())
            .sorted(Comparator.comparing(Material::name))
            .toList();

    private final IComponent component;

    /**
     * @param player    the editor
     * @param component the component whose material is chosen; it must be a material component
     */
    public SelectMaterialInventory(LEPlayer player, IComponent component) {
        super(player, "messages.select_material_menu_title");
        this.component = component;
    }

    @Override
    protected List<List<ItemStack>> getColumnsItemStacks() {
        List<List<ItemStack>> columns = new ArrayList<>();
        // Materials are cut into columns of COLUMN_HEIGHT. For example, 12 materials give columns
        // of 5, 5 and 2; the min bounds the last one.
        for (int first = 0; first < MATERIALS.size(); first += COLUMN_HEIGHT) {
            List<ItemStack> column = new ArrayList<>();
            for (Material material : MATERIALS.subList(first, Math.min(first + COLUMN_HEIGHT, MATERIALS.size()))) {
                column.add(new ItemStack(material));
            }
            columns.add(column);
        }
        return columns;
    }

    @Override
    public void onClick(ItemStack itemStack) {
        // Page buttons and other stacks are ignored, and so is a component that is not a material
        // component.
        if (!contains(itemStack) || !(component instanceof IMaterialComponent materialComponent)
                || !checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        ComponentController.changeMaterial(player, materialComponent, itemStack.getType());
        player.getInventoryManager().openLEInventory(new ComponentShortcutBarInventory(player, component));
    }

    /**
     * A stack of an offered material, which is not one of the plug-in's items (those are the page
     * buttons).
     */
    @Override
    public boolean contains(ItemStack itemStack) {
        // Plug-in items made of an offered material, such as the page buttons, are excluded so
        // that clicking them never sets a material.
        return itemStack != null && MATERIALS.contains(itemStack.getType())
                && ItemsFactory.getInstance().getSimilarItem(itemStack) == null;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Area getArea() {
        return component.getArea();
    }

    @Override
    public InventoryType getType() {
        return InventoryType.COMPONENT_MENU;
    }
}
