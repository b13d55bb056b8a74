/*
 * Runs a fixed sequence of per-area update steps each time update is called, and clears the
 * counter service's leaderboard dirty flags in postUpdate. Each step is an enum constant that
 * pairs an explicit order number with an action on the area. The constants are sorted once by that
 * number into a static list, so the number decides execution order, not the declaration position.
 * A step that throws is logged with its name and the area id, and the remaining steps still run.
 * postUpdate takes no area, so it clears the flags on the counter service as a whole rather than
 * for one area.
 */
package eu.jaltano.area.controller;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.component.ComponentCounterUpdateService;
import eu.jaltano.area.service.component.LaserParticleUpdateService;
import eu.jaltano.area.service.component.LaserSegmentUpdateService;
import eu.jaltano.area.service.component.LaserSolidificationUpdateService;
import eu.jaltano.area.service.component.RedstoneUpdateService;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.cubepressureplate.service.CubePressurePlateDetectionService;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.component.emancipationgrid.service.EmancipationGridDetectionService;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class ComponentPeriodicUpdateController {

    private static ComponentPeriodicUpdateController INSTANCE;

    /**
     * @return the singleton instance of this object (creates it the first time).
     */
    public static ComponentPeriodicUpdateController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentPeriodicUpdateController();
        }
        return INSTANCE;
    }

    /**
     * Private constructor.
     */
    private ComponentPeriodicUpdateController() {
    }

    /**
     * Runs every step on the given area in ascending order number, with each step isolated by its
     * own try block.
     */
    public void update(Area area) {
        OrderedStep.executeAllOrderedActions(area);
    }

    /**
     * Works only on counter service state and is independent of update; it touches no area.
     */
    public void postUpdate() {
        ComponentCounterUpdateService.getInstance().clearLeaderboardDirtyFlags();
    }

    /**
     * A new step needs its own order number to get a defined place; equal numbers would keep
     * declaration order, because sorting an ordered stream is stable.
     */
    private enum OrderedStep {
        /**
         * Order 0: plate detection runs before every counter, redstone and laser step in the same
         * call.
         */
        PRESSURE_PLATE_DETECTION(0, area -> CubePressurePlateDetectionService.getInstance().update(area)),
        COMPONENT_COUNTER(1, area -> ComponentCounterUpdateService.getInstance().update(area)),
        REDSTONE_UPDATE(2, area -> RedstoneUpdateService.getInstance().update(area)),
        LASER_PARTICLE(3, area -> LaserParticleUpdateService.getInstance().update(area)),
        LASER_SOLIDIFICATION(4, area -> LaserSolidificationUpdateService.getInstance().update(area)),
        LASER_DISPLAY(5, area -> LaserSegmentUpdateService.getInstance().update(area)),
        /**
         * Leaderboard refresh — runs after {@link #LASER_DISPLAY}.
         */
        LEADERBOARD_REFRESH(6, area -> ComponentCounterUpdateService.getInstance().flushLeaderboardRefresh(area)),
        /**
         * Emancipation Grid detection. Runs after {@link #LASER_DISPLAY}.
         */
        EMANCIPATION_GRID_DETECTION(7, area -> EmancipationGridDetectionService.getInstance()
                .tick(area)),
        /**
         * Emancipation Grid rendering — runs last. Iterates every component of the
         * area and ticks the renderer of each Emancipation Grid.
         */
        EMANCIPATION_GRID_RENDER(8, area -> {
            // Scans the area's full component list and ticks only EmancipationGrid instances; any
            // other component type is passed over.
            for (IComponent component : area.getComponents()) {
                if (component instanceof EmancipationGrid grid) {
                    grid.tickRenderer();
                }
            }
        });

        /**
         * Built once when the enum class initializes; Stream.toList returns an unmodifiable list.
         */
        private static final List<OrderedStep> ORDERED_STEPS = Arrays.stream(OrderedStep.values())
                .sorted(Comparator.comparing(OrderedStep::getOrder)).toList();

        public static void executeAllOrderedActions(Area area) {
            for (OrderedStep step : ORDERED_STEPS) {
                try {
                    step.getAction().accept(area);
                } catch (Exception e) {
                    JaltaNoPlugin.getInstance().getJaltaNoLogger().severe(
                            "Error during periodic update step " + step.name() + " for area " + area.getAreaId(), e);
                }
            }
        }

        private final int order;
        private final Consumer<Area> action;

        OrderedStep(int order, Consumer<Area> action) {
            this.order = order;
            this.action = action;
        }

        public int getOrder() {
            return order;
        }

        public Consumer<Area> getAction() {
            return action;
        }
    }
}
