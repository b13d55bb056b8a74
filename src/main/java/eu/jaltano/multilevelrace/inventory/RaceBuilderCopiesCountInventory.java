/*
 * Renders a four-row page whose third row places the copies-count digits between the minus and
 * plus items, and handles their clicks. Each click passes the admin permission check, then the
 * clamp, then the mutation gate, then BuildService. Only a successful change re-renders the page.
 * The back item reopens the main builder menu on the same build object.
 */
package eu.jaltano.multilevelrace.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.IComponent;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceEditWhileRunningException;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder-menu sub-page for the parallel copies count. The minus / plus items change the count
 * by one, the current value is shown as digit items between them.
 *
 * Clamped to {@code [1, 100]}. Refused on generated / running / failed builds.
 */
public final class RaceBuilderCopiesCountInventory extends AOpenableInventory {

    /**
     * These bounds are applied by changeCopies, and the upper bound also keeps the count within
     * the three digit slots of the display.
     */
    private static final int MIN_COPIES = 1;
    private static final int MAX_COPIES = 100;

    private final Build build;

    public RaceBuilderCopiesCountInventory(LEPlayer player, Build build) {
        super(player, "race.menu.copies_count.title");
        this.build = build;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> inv = new ArrayList<>();
        ArrayList<Item> row0 = addEmptyUntil(new ArrayList<>(), 8);
        row0.add(Item.RACE_BACK);
        inv.add(row0);

        inv.add(addEmptyUntil(new ArrayList<>(), 9));

        List<Item> row2 = new ArrayList<>();
        row2.add(Item.RACE_COPIES_MINUS);
        row2.add(Item.EMPTY);
        row2.add(Item.EMPTY);
        // Current count as digit items, left-padded to three slots.
        ArrayList<Item> counts = AOpenableInventory.getNumberAsItems(build.getCopiesCount(), false);
        while (counts.size() < 3) {
            counts.add(0, Item.EMPTY);
        }
        row2.addAll(counts);
        // With three count slots the row holds six items at this point, so two blanks are added
        // and the plus item lands at index 8, the last slot.
        while (row2.size() < 8) {
            row2.add(Item.EMPTY);
        }
        row2.add(Item.RACE_COPIES_PLUS);
        inv.add(row2);
        inv.add(addEmptyUntil(new ArrayList<>(), 9));
        return inv;
    }

    @Override
    public void onClick(Item item) {
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.ADMIN)) {
            return;
        }
        switch (item) {
            case RACE_COPIES_MINUS -> changeCopies(-1);
            case RACE_COPIES_PLUS -> changeCopies(1);
            case RACE_BACK -> player.getInventoryManager()
                    .openLEInventory(new RaceBuilderInventory(player, build));
            default -> {
                // EMPTY / non-mapped items : no-op.
            }
        }
    }

    private void changeCopies(int delta) {
        // Clamps the new value: for example, 100 + 1 gives min(100, 101) = 100, and 1 - 1 gives
        // max(1, 0) = 1.
        int next = Math.max(MIN_COPIES, Math.min(MAX_COPIES, build.getCopiesCount() + delta));
        // At a bound the value does not change, so the click returns before the gate and sends no
        // chat message.
        if (next == build.getCopiesCount()) {
            return;
        }
        if (!BuilderMenuMutationGate.assertMutable(player.getBukkitPlayer(), build)) {
            return;
        }
        // The service can still throw the running-edit exception; it is reported through the
        // gate's refusal message, and the page is not refreshed.
        try {
            BuildService.getInstance().setCopiesCount(build, next);
            updateInventory();
        } catch (MultiLevelRaceEditWhileRunningException ex) {
            BuilderMenuMutationGate.sendRunningRefusal(player.getBukkitPlayer(), ex);
        }
    }

    @Override
    public boolean contains(Item item) {
        // Only the three clickable items are listed; digit and empty items are not.
        return Arrays.asList(Item.RACE_COPIES_MINUS, Item.RACE_COPIES_PLUS, Item.RACE_BACK).contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.RACE_BUILDER_COPIES_COUNT;
    }

    @Override
    public IComponent getComponent() {
        return null;
    }

    @Override
    public Area getArea() {
        return null;
    }
}
