/*
 * Entry points that the sync menus call to create, propagate, delete and clear syncs between
 * components for a player. Each method first checks the EDIT permission and returns at once when
 * the check fails. It then hands the work to the ComponentSyncService singleton and reports the
 * outcome to the player through translated messages. An AbstractLasersException from the service
 * is caught here and sent to the player as a message instead of being thrown further.
 */
package eu.jaltano.component.sync.controller;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.ComponentSync;
import eu.jaltano.component.sync.SyncType;
import eu.jaltano.component.sync.inventory.SyncTypeSelectorMenuInventory;
import eu.jaltano.component.sync.service.ComponentSyncService;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.List;

public class ComponentSyncController {

    private ComponentSyncController() {
    }

    /**
     * Start sync creation flow. Check permission, validate pair, open type
     * selector.
     */
    public static void startSyncCreation(LEPlayer player, IComponent componentA, IComponent componentB) {
        // Permission comes first, so a player without EDIT never reaches validation or the type
        // selector.
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }

        try {
            // validatePair signals a bad pair by throwing; its message is sent and the flow stops
            // before compatible types are looked up.
            ComponentSyncService.getInstance().validatePair(componentA, componentB);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), e);
            return;
        }

        List<SyncType> compatibleTypes = ComponentSyncService.getInstance().getCompatibleUnitTypes(componentA, componentB);
        // An empty list stops the flow with an error, so the selector is never opened with nothing
        // to choose.
        if (compatibleTypes.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "errors.sync.no_compatible_types");
            return;
        }

        // The selector gets only the player and the two components, not compatibleTypes, so the
        // list found above serves here just as a check.
        player.getInventoryManager().openLEInventory(new SyncTypeSelectorMenuInventory(player, componentA, componentB));
    }

    /**
     * Create a unit sync between a and b.
     */
    public static void createUnitSync(LEPlayer player, IComponent a, IComponent b, SyncType unitType) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        try {
            // A null result counts as nothing created: no confirmation is sent and no error
            // either.
            ComponentSync sync = ComponentSyncService.getInstance().createUnitSync(a, b, unitType);
            if (sync != null) {
                // Arguments go in this order: A's type and x, y, z, then the sync type, then B's
                // type and x, y, z. The translation's placeholders must follow the same order.
                TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.sync.created_confirmation",
                        a.getComponentType().name(),
                        String.valueOf(a.getComponentLocation().getBlockX()),
                        String.valueOf(a.getComponentLocation().getBlockY()),
                        String.valueOf(a.getComponentLocation().getBlockZ()),
                        unitType.name(),
                        b.getComponentType().name(),
                        String.valueOf(b.getComponentLocation().getBlockX()),
                        String.valueOf(b.getComponentLocation().getBlockY()),
                        String.valueOf(b.getComponentLocation().getBlockZ()));
            }
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), e);
        }
    }

    /**
     * Create unit sync and propagate it to the related components.
     */
    public static void createUnitSyncWithPropagation(LEPlayer player, IComponent a, IComponent b,
            SyncType unitType, List<IComponent> relatedComponents) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        try {
            ComponentSyncService service = ComponentSyncService.getInstance();
            // The main sync and every propagated sync are created inside one try block. An
            // exception from any of them ends the whole method and skips the remaining related
            // components, and this method does not undo syncs already created.
            ComponentSync mainSync = service.createUnitSync(a, b, unitType);

            // A null main sync only skips its confirmation; propagation still runs.
            if (mainSync != null) {
                TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.sync.created_confirmation",
                        a.getComponentType().name(),
                        String.valueOf(a.getComponentLocation().getBlockX()),
                        String.valueOf(a.getComponentLocation().getBlockY()),
                        String.valueOf(a.getComponentLocation().getBlockZ()),
                        unitType.name(),
                        b.getComponentType().name(),
                        String.valueOf(b.getComponentLocation().getBlockX()),
                        String.valueOf(b.getComponentLocation().getBlockY()),
                        String.valueOf(b.getComponentLocation().getBlockZ()));
            }

            // Propagate to related components
            for (IComponent related : relatedComponents) {
                // Try from B first, then A
                ComponentSync propagated = service.createUnitSync(b, related, unitType);
                // B is tried first and A only when B returns null, so each related component gets
                // at most one new sync, and none if both return null. Example: if
                // createUnitSync(b, related) gives null and createUnitSync(a, related) gives a
                // sync, the confirmation names related and the new sync links A and related.
                if (propagated == null) {
                    propagated = service.createUnitSync(a, related, unitType);
                }
                if (propagated != null) {
                    TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.sync.propagated_confirmation",
                            unitType.name(),
                            related.getComponentType().name(),
                            String.valueOf(related.getComponentLocation().getBlockX()),
                            String.valueOf(related.getComponentLocation().getBlockY()),
                            String.valueOf(related.getComponentLocation().getBlockZ()));
                }
            }
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), e);
        }
    }

    /**
     * Delete a sync.
     */
    public static void deleteSync(LEPlayer player, ComponentSync sync) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        // Deletion goes by id; the sync object passed in is still read afterwards for the type
        // named in the confirmation.
        ComponentSyncService.getInstance().deleteSync(sync.getId());
        TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.sync.deleted_confirmation",
                sync.getSyncType().name());
    }

    /**
     * Clear all syncs for a component.
     */
    public static void clearAllSyncs(LEPlayer player, IComponent component) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        // The service's list is copied before the loop, so deletions cannot disturb the iteration,
        // and the copy's size is the count reported afterwards.
        List<ComponentSync> syncs = new ArrayList<>(ComponentSyncService.getInstance().getSyncsForComponent(component));
        for (ComponentSync sync : syncs) {
            ComponentSyncService.getInstance().deleteSync(sync.getId());
        }
        // With no syncs the loop does nothing, and the message still goes out with a count of 0.
        TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.sync.cleared_all_confirmation",
                String.valueOf(syncs.size()));
    }
}
