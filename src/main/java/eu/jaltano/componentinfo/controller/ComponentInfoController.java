/*
 * Gives players the info item and answers their info requests. giveInfoItem first checks a config
 * flag. It then either selects an info item already in the hotbar or places a new one in the
 * highest-numbered free hotbar slot, and every outcome sends a message. handleInfoRequest
 * ray-traces a target within the given area and sends a chat description of it. When the target
 * has a laser color and the map integration is available, it also passes the target to
 * ComponentInfoDisplayManager for a map overlay.
 */
package eu.jaltano.componentinfo.controller;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.dependency.mapengine.MapEngineIntegration;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.componentinfo.ComponentInfoTargetData;
import eu.jaltano.componentinfo.display.ComponentInfoDisplayManager;
import eu.jaltano.componentinfo.service.ComponentInfoChatService;
import eu.jaltano.componentinfo.service.ComponentInfoRayTracingService;

import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class ComponentInfoController {

    /**
     * Read once when the class is initialized, so later config changes do not reach this field; a
     * missing key yields false, which disables the feature.
     */
    private static final boolean COMPONENT_INFO_ENABLED = JaltaNoPlugin.getInstance()
            .getConfig()
            .getBoolean("component_info");

    private ComponentInfoController() {}

    public static void giveInfoItem(final CommandSender sender, final Player target) {
        if (!COMPONENT_INFO_ENABLED) {
            // Self versus other is decided by reference identity, so the message variant that
            // names the target is used only when the sender is a different object.
            if (target == sender) {
                TranslationUtils.sendTranslatedMessage(sender,
                        "componentinfo.command.globally_disabled");
            } else {
                TranslationUtils.sendTranslatedMessage(sender,
                        "componentinfo.command.globally_disabled_other",
                        target.getName());
            }
            return;
        }

        final ItemsFactory itemsFactory = ItemsFactory.getInstance();
        // Built for the target before the hotbar search, even though it is discarded when an
        // existing item is found or the hotbar is full.
        final org.bukkit.inventory.ItemStack infoItem = itemsFactory.getItemStack(Item.INFO_ITEM, target);

        // Search hotbar slots 0-8 for an existing INFO_ITEM
        for (int slot = 0; slot <= 8; slot++) {
            final org.bukkit.inventory.ItemStack existing = target.getInventory().getItem(slot);
            // Slots are checked in ascending order, so with info items in slots 2 and 6 the player
            // is switched to slot 2 and no duplicate is given.
            if (existing != null && itemsFactory.getSimilarItem(existing) == Item.INFO_ITEM) {
                target.getInventory().setHeldItemSlot(slot);
                if (target == sender) {
                    TranslationUtils.sendTranslatedMessage(sender,
                            "componentinfo.command.item_already_in_hotbar");
                } else {
                    TranslationUtils.sendTranslatedMessage(sender,
                            "componentinfo.command.item_already_in_hotbar_other",
                            target.getName());
                }
                return;
            }
        }

        // Find first empty slot scanning from 8 down to 0
        int freeSlot = -1;
        for (int slot = 8; slot >= 0; slot--) {
            // A slot counts as free only when getItem returns null; with slots 3 and 7 free, the
            // downward scan stops at 7.
            if (target.getInventory().getItem(slot) == null) {
                freeSlot = slot;
                break;
            }
        }

        // Still -1 means all nine hotbar slots are occupied; the rest of the inventory is not
        // considered.
        if (freeSlot == -1) {
            if (target == sender) {
                TranslationUtils.sendTranslatedMessage(sender,
                        "componentinfo.command.hotbar_full");
            } else {
                TranslationUtils.sendTranslatedMessage(sender,
                        "componentinfo.command.hotbar_full_other",
                        target.getName());
            }
            return;
        }

        // The item is placed before the slot is selected, so the player ends up holding it.
        target.getInventory().setItem(freeSlot, infoItem);
        target.getInventory().setHeldItemSlot(freeSlot);

        if (target == sender) {
            TranslationUtils.sendTranslatedMessage(sender,
                    "componentinfo.command.item_given_to_self");
        } else {
            TranslationUtils.sendTranslatedMessage(sender,
                    "componentinfo.command.item_given",
                    target.getName());
        }
    }

    public static void handleInfoRequest(final Player player, final Area area) {
        final Optional<ComponentInfoTargetData> result =
                ComponentInfoRayTracingService.getInstance().findTarget(player, area);

        if (result.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(player, "componentinfo.no_target_found");
            return;
        }

        final ComponentInfoTargetData target = result.get();
        final net.kyori.adventure.text.Component message =
                ComponentInfoChatService.getInstance().buildChatMessage(target);

        // Sending the Component directly can fail with NoSuchMethodError when the server lacks
        // that overload; the fallback sends the message serialized as plain text, which drops its
        // formatting.
        try {
            player.sendMessage(message);
        } catch (NoSuchMethodError e) {
            player.sendMessage(
                    net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
                            .plainText().serialize(message));
        }

        // Both conditions must hold; a target without a laser color gets only the chat message.
        if (target.laserColor() != null && MapEngineIntegration.getInstance().isAvailable()) {
            ComponentInfoDisplayManager.getInstance().show(player, target);
        }
    }
}
