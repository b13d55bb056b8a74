/*
 * Resets an area by running a fixed list of steps, each pairing an action on the Area with an
 * order number. The steps are sorted by that number once, when the enum class is initialized, and
 * reset walks that sorted list. In turn the steps clear player bonuses, victory state, laser
 * particles, temporary blocks and component counters. They then remove portals and cubes, reset
 * emancipation grid detection and stop grid renderers.
 */
package eu.jaltano.area.reset;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.area.service.area.AreaVictoryService;
import eu.jaltano.area.service.component.ComponentCounterUpdateService;
import eu.jaltano.area.service.component.LaserParticleUpdateService;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.bonus.BonusRegistry;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDestroyReason;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubedistributor.service.CubeService;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.component.emancipationgrid.service.EmancipationGridDetectionService;
import eu.jaltano.component.portal.PortalManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs the ordered actions that reset an area, so the ordering lives in a
 * single place.
 *
 * <p>Adding an action = add one {@link OrderedStep} entry (with its order).
 */
public class AreaResetSequence {

    /**
     * Defines the actions to execute on the Area to reset it, and their relative order.
     */
    private enum OrderedStep {
        /**
         * Orders 0 and 2 leave a gap at 1, which does no harm because only relative order matters.
         * Steps with equal numbers would keep declaration order, since sorting an ordered stream
         * is stable.
         */
        BONUS_REGISTRY(0, (area) -> {
            // Clears the bonus state of every player the area reports as active at the time of the
            // reset.
            AreaPlayerComputingService.getInstance().getActivePlayers(area.getAreaId()).forEach((player) -> {
                BonusRegistry.getInstance().clearPlayer(player.getUniqueId());
            });
        }),
        VICTORY_CONDITION(2, (area) -> AreaVictoryService.getInstance().reset(area)),
        LASER_PARTICLE(3, (area) -> LaserParticleUpdateService.getInstance().reset(area)),
        TEMPORARY_BLOCKS(4, (area) -> TemporaryBlockService.getInstance().removeBlocksForArea(area.getAreaId())),
        COMPONENT_COUNTER(5, (area) -> ComponentCounterUpdateService.getInstance().reset(area)),
        /**
         * Portals are destroyed at order 6, before the cubes at order 7.
         */
        PORTAL_CLEANUP(6, (area) -> PortalManager.getInstance().destroyAllPortalsInArea(area.getAreaId())),
        CUBES(7, (area) -> {
            for (Cube cube : CubeManager.getInstance().getCubesInArea(area.getAreaId())) {
                // Each cube in the area is destroyed with the AREA_RESET reason.
                CubeService.getInstance().destroyCube(cube, CubeDestroyReason.AREA_RESET);
            }
        }),
        EMANCIPATION_GRID_DETECTION(8, (area) -> EmancipationGridDetectionService.getInstance().reset(area)),
        EMANCIPATION_GRID_RENDERER(9, (area) -> {
            for (IComponent component : area.getComponents()) {
                // Only EmancipationGrid components have their renderer stopped; all other
                // components are skipped.
                if (component instanceof EmancipationGrid grid) {
                    grid.stopRenderer();
                }
            }
        });

        /**
         * Computed once at class initialization into an unmodifiable list, so adding a constant
         * needs no other change.
         */
        private static final List<OrderedStep> ORDERED_STEPS = Arrays.stream(values())
                .sorted(Comparator.comparing(OrderedStep::getOrder)).toList();

        /**
         * If an action throws, forEach stops and the remaining steps do not run for that area.
         */
        public static void executeAllOrderedActions(Area area) {
            ORDERED_STEPS.forEach((orderedStep) -> orderedStep.getAction().accept(area));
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

    private static AreaResetSequence INSTANCE;

    /**
     * Created on the first call and reused afterwards.
     */
    public static AreaResetSequence getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaResetSequence();
        }
        return INSTANCE;
    }

    private AreaResetSequence() {
    }

    /**
     * Resets the area: executes every registered ordered action.
     *
     * @param area the area to reset
     */
    public void reset(Area area) {
        OrderedStep.executeAllOrderedActions(area);
    }
}
