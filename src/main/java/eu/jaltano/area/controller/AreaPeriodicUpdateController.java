package eu.jaltano.area.controller;

import eu.jaltano.area.service.area.AreaEntryNotificationService;
import eu.jaltano.area.service.area.AreaExitNotificationService;
import eu.jaltano.area.service.area.AreaLifecycleService;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.area.service.area.AreaPlayerCountNotificationService;
import eu.jaltano.area.service.area.AreaVictoryService;
import eu.jaltano.component.emancipationgrid.sound.EmancipationGridAmbientSoundService;
import eu.jaltano.laser.sound.LaserAmbientSoundService;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Controller for area periodic update operations.
 *
 * <p>
 * This singleton controller drives all area-level periodic logic in a fixed
 * order. The ordered steps compute player location mapping, detect area exits,
 * handle the area lifecycle, fire entry notifications, update player counts,
 * check victory conditions, and update laser and emancipation grid ambient
 * sounds. Business logic is delegated to the underlying service singletons.
 */
public class AreaPeriodicUpdateController {

    /**
     * Created on the first getInstance call.
     */
    private static AreaPeriodicUpdateController INSTANCE;

    /**
     * Private constructor to prevent external instantiation.
     */
    private AreaPeriodicUpdateController() {
    }

    /**
     * Gets the singleton instance of this controller.
     *
     * @return the singleton instance
     */
    public static AreaPeriodicUpdateController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaPeriodicUpdateController();
        }
        return INSTANCE;
    }

    /**
     * Runs all area periodic update steps in their defined order.
     */
    public void update() {
        OrderedStep.executeAllOrderedActions();
    }

    /**
     * Steps run by ascending order value, not by declaration order. Player location mapping runs
     * first, ahead of the exit, lifecycle, entry and count steps, matching the sequence described
     * for this class. Changing an order value reorders execution.
     */
    private enum OrderedStep {
        AREA_PLAYER_COMPUTING(0, () -> AreaPlayerComputingService.getInstance().update()),
        AREA_EXIT_NOTIFICATION(1, () -> AreaExitNotificationService.getInstance().update()),
        AREA_LIFECYCLE(2, () -> AreaLifecycleService.getInstance().update()),
        AREA_ENTRY_NOTIFICATION(3, () -> AreaEntryNotificationService.getInstance().update()),
        AREA_PLAYER_COUNT_NOTIFICATION(4, () -> AreaPlayerCountNotificationService.getInstance().update()),
        AREA_VICTORY_CONDITION(5, () -> AreaVictoryService.getInstance().update()),
        LASER_AMBIENT_SOUND(6, () -> LaserAmbientSoundService.getInstance().update()),
        EMANCIPATION_GRID_AMBIENT_SOUND(7, () -> EmancipationGridAmbientSoundService.getInstance().update());

        private final int order;
        private final Runnable action;
        /**
         * Built once when the enum is initialized. Stream sorting is stable, so steps with equal
         * order values keep their declaration order.
         */
        private static final List<OrderedStep> ORDERED_STEPS = Arrays.stream(values()).sorted(Comparator.comparing(OrderedStep::getOrder)).toList();

        /**
         * Executes all ordered actions in the defined order.
         */
        public static void executeAllOrderedActions() {
            // An exception thrown by one step stops the remaining steps for this call.
            ORDERED_STEPS.forEach(step -> step.getAction().run());
        }

        OrderedStep(int order, Runnable action) {
            this.order = order;
            this.action = action;
        }

        /**
         * Gets the execution order index of this step.
         *
         * @return the order index
         */
        public int getOrder() {
            return order;
        }

        /**
         * Gets the action to execute for this step.
         *
         * @return the runnable action
         */
        public Runnable getAction() {
            return action;
        }
    }

}
