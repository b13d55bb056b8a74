package eu.jaltano.multilevelrace.inventory;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.PlayersPerCopy;
import eu.jaltano.multilevelrace.controller.RaceExitTeleporterController;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceEditWhileRunningException;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.multilevelrace.service.RaceStatusLabels;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Race builder main sub-menu :
 *
 * <ul>
 *   <li>slot 0 ({@link Item#RACE_INFO_HEADER}) — clicking sends a recap of the build (state,
 *       number of levels, players/copy, copies count, exit-teleporters configured) with the next
 *       step as a clickable command suggestion.</li>
 *   <li>slot 2 ({@link Item#RACE_ADD_LEVEL}) — closes the inventory and sends a clickable hint
 *       suggesting a partial {@code /jaltano race addLevel <name> } command.</li>
 *   <li>slot 3 ({@link Item#RACE_OPEN_LEVELS}) — pushes {@link RaceBuilderLevelsInventory}.</li>
 *   <li>slot 5 (players per copy item) — cycles SOLO -&gt; DUO -&gt; TRIO.</li>
 *   <li>slot 6 ({@link Item#RACE_OPEN_COPIES_COUNT}) — pushes {@link RaceBuilderCopiesCountInventory}.</li>
 *   <li>slot 8 ({@link Item#RACE_GET_WAND}) — gives the wand, only shown on generated / complete builds.</li>
 * </ul>
 *
 * Every mutation triggers an inventory refresh on success and a translated chat feedback on
 * refusal — see {@link BuilderMenuMutationGate}.
 */
public final class RaceBuilderInventory extends AOpenableInventory {

    private final Build build;

    public RaceBuilderInventory(LEPlayer player, Build build) {
        super(player, "race.menu.builder_main.title");
        this.build = build;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> inv = new ArrayList<>();
        List<Item> row1 = new ArrayList<>();
        row1.add(Item.RACE_INFO_HEADER);
        row1.add(Item.EMPTY);
        row1.add(Item.RACE_ADD_LEVEL);
        row1.add(Item.RACE_OPEN_LEVELS);
        row1.add(Item.EMPTY);
        row1.add(playersPerCopyDisplayItem());
        row1.add(Item.RACE_OPEN_COPIES_COUNT);
        row1.add(Item.EMPTY);
        // The wand slot (slot 8) is only filled once the build is generated or complete.
        if (build.getState() == BuildState.GENERATED || build.getState() == BuildState.COMPLETE) {
            row1.add(Item.RACE_GET_WAND);
        } else {
            row1.add(Item.EMPTY);
        }
        inv.add(row1);
        return inv;
    }

    /**
     * Pick the status item matching the build's current {@link PlayersPerCopy} setting.
     *
     * @return the variant item that reflects the current build configuration.
     */
    private Item playersPerCopyDisplayItem() {
        // This switch must cover every PlayersPerCopy value; adding a value breaks compilation
        // here and in cyclePlayersPerCopy.
        return switch (build.getPlayersPerCopy()) {
            case SOLO -> Item.RACE_PLAYERS_PER_COPY_SOLO;
            case DUO -> Item.RACE_PLAYERS_PER_COPY_DUO;
            case TRIO -> Item.RACE_PLAYERS_PER_COPY_TRIO;
        };
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = super.getContents();
        // Slot 6 = RACE_OPEN_COPIES_COUNT. Prefix its lore with a "Current: N" line
        // so the player can see the active copies count.
        ItemStack copiesItem = contents[6];
        if (copiesItem != null) {
            ItemMeta meta = copiesItem.getItemMeta();
            if (meta != null) {
                // Copies the lore into a new list, so the "Current" line is added to a list this
                // method owns.
                List<String> lore = meta.getLore() == null
                        ? new ArrayList<>()
                        : new ArrayList<>(meta.getLore());
                String currentLine = TranslationUtils
                        .getTranslation(
                                player.getBukkitPlayer(),
                                "items.race_open_copies_count.current_lore",
                                build.getCopiesCount()
                        );
                // Inserted at index 0 so the current count appears above the item's static lore.
                lore.add(0, currentLine);
                meta.setLore(lore);
                copiesItem.setItemMeta(meta);
            }
        }
        return contents;
    }

    @Override
    public void onClick(Item item) {
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.ADMIN)) {
            return;
        }
        switch (item) {
            case RACE_INFO_HEADER -> {
                // All recap values are read at click time, so they show the build as it is now.
                int exitTeleportersSet = RaceStatusLabels.countExitTeleportersSet(build);
                String nextStepCode = RaceStatusLabels.nextStepCode(build);
                String nextStepText = TranslationUtils.getTranslation(
                        player.getBukkitPlayer(),
                        nextStepCode
                );
                String suggestion = RaceStatusLabels.commandForNextStep(nextStepCode, build.getName());
                // The recap is translated with a sentinel in place of the next step, which is then
                // swapped for its own component so it can carry the click event.
                String recap = TranslationUtils.getTranslation(
                        player.getBukkitPlayer(),
                        "race.menu.info_header.recap",
                        build.getName(),
                        build.getState().name(),
                        build.getLevels().size(),
                        build.getPlayersPerCopy().name(),
                        build.getCopiesCount(),
                        exitTeleportersSet,
                        NEXT_STEP_SENTINEL
                );
                Component nextSegment = Component.text(nextStepText);
                // When there is no matching command, the next step is plain text with no click
                // action.
                if (suggestion != null) {
                    nextSegment = nextSegment.clickEvent(ClickEvent.suggestCommand(suggestion));
                }
                // The lambda needs an effectively final variable, and nextSegment is reassigned
                // above.
                final Component finalNextSegment = nextSegment;
                player.getBukkitPlayer().sendMessage(
                        Component.text(recap).replaceText(b -> b
                                .matchLiteral(NEXT_STEP_SENTINEL)
                                .replacement(finalNextSegment))
                );
            }
            case RACE_ADD_LEVEL -> {
                // Close the inventory on the next tick.
                Bukkit.getScheduler().runTaskLater(
                        JaltaNoPlugin.getInstance(),
                        () -> player.getInventoryManager().closeOpenedInventory(),
                        1L
                );
                // The trailing space lets the player type the level name straight after the build
                // name.
                String suggestion = "/jaltano race addLevel " + build.getName() + " ";
                String hint = TranslationUtils.getTranslation(
                        player.getBukkitPlayer(),
                        "race.menu.add_level.suggestion",
                        build.getName()
                );
                player.getBukkitPlayer().sendMessage(
                        Component.text(hint)
                                .clickEvent(ClickEvent.suggestCommand(suggestion))
                );
            }
            case RACE_OPEN_LEVELS ->
                    player.getInventoryManager().openLEInventory(new RaceBuilderLevelsInventory(player, build));
            // All three variants cycle, because slot 5 shows whichever one matches the current
            // value.
            case RACE_PLAYERS_PER_COPY_SOLO,
                    RACE_PLAYERS_PER_COPY_DUO,
                    RACE_PLAYERS_PER_COPY_TRIO -> cyclePlayersPerCopy();
            case RACE_OPEN_COPIES_COUNT ->
                    player.getInventoryManager().openLEInventory(new RaceBuilderCopiesCountInventory(player, build));
            case RACE_GET_WAND ->
                    RaceExitTeleporterController.giveWand(
                            player.getBukkitPlayer(),
                            build
                    );
            default -> {
                /* EMPTY / non-mapped items : no-op. */
            }
        }
    }

    private void cyclePlayersPerCopy() {
        // The gate runs before the next value is worked out, so a refused click changes nothing.
        if (!BuilderMenuMutationGate.assertMutable(player.getBukkitPlayer(), build)) {
            return;
        }
        // SOLO goes to DUO, DUO to TRIO, and TRIO back to SOLO.
        PlayersPerCopy next = switch (build.getPlayersPerCopy()) {
            case SOLO -> PlayersPerCopy.DUO;
            case DUO -> PlayersPerCopy.TRIO;
            case TRIO -> PlayersPerCopy.SOLO;
        };
        try {
            BuildService.getInstance().setPlayersPerCopy(build, next);
            // Re-render so the slot-5 item reflects the new value.
            updateInventory();
        } catch (MultiLevelRaceEditWhileRunningException ex) {
            BuilderMenuMutationGate.sendRunningRefusal(player.getBukkitPlayer(), ex);
        }
    }

    @Override
    public boolean contains(Item item) {
        // RACE_OPEN_PLAYERS_PER_COPY is accepted here, but onClick has no case for it, so it falls
        // through to the no-op default.
        return Arrays.asList(
                Item.RACE_INFO_HEADER,
                Item.RACE_ADD_LEVEL,
                Item.RACE_OPEN_LEVELS,
                Item.RACE_OPEN_PLAYERS_PER_COPY,
                Item.RACE_PLAYERS_PER_COPY_SOLO,
                Item.RACE_PLAYERS_PER_COPY_DUO,
                Item.RACE_PLAYERS_PER_COPY_TRIO,
                Item.RACE_OPEN_COPIES_COUNT,
                Item.RACE_GET_WAND
        ).contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.RACE_BUILDER_MAIN;
    }

    @Override
    public IComponent getComponent() {
        return null;
    }

    @Override
    public Area getArea() {
        return null;
    }

    public Build getBuild() {
        return build;
    }

    /**
     * This literal must not appear in any real recap text, or replaceText would swap out that text
     * too.
     */
    private static final String NEXT_STEP_SENTINEL = "{{NEXTSTEP}}";
}
