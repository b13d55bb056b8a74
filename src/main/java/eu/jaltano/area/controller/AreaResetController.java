package eu.jaltano.area.controller;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.area.service.area.AreaVictoryService;
import eu.jaltano.area.service.component.ComponentCounterUpdateService;
import eu.jaltano.area.service.component.LaserParticleUpdateService;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.component.bonus.BonusRegistry;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDestroyReason;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubedistributor.service.CubeService;
import eu.jaltano.component.portal.PortalManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Singleton created lazily on the first getInstance call; the constructor is private, so this is
 * the only way to get an instance.
 */
public class AreaResetController {
    
    private static AreaResetController INSTANCE;
    
    private AreaResetController() {
        
    }
    
    public static AreaResetController getInstance(){
        if(INSTANCE == null){
            INSTANCE = new AreaResetController();
        }
        return INSTANCE;
    }
    
    /**
     * Rétabli une énigme à son état initial. Retire les particules des
     * laser, remet à zéro les couleurs et la victoire de la zone et retire tous
     * les cubes précédement posé.
     *
     * @param area l'area à réinitialiser
     */
    public void reset(Area area) {
        // Runs every OrderedStep by ascending order value, not by declaration order.
        OrderedStep.executeAllOrderedActions(area);
    }

    /**
     * Each action corresponds to an ordered step needed to reset an Area so when updating this Enum, ask yourself
     * where your must insert the methods calls you want to exexute. For instance, if you want to give laser to the
     * player before he can even reset lasers, start your new OrderedStep with order = BONUS_REGISTRY. order = 0
     */
    private enum OrderedStep {
        /**
         * Clears bonuses only for players that AreaPlayerComputingService reports as active in
         * this area. Order 0 makes this the first step.
         */
        BONUS_REGISTRY(0, area -> AreaPlayerComputingService.getInstance().getActivePlayers(area.getAreaId())
                .forEach(player -> BonusRegistry.getInstance().clearPlayer(player.getUniqueId()))
        ),
        /**
         * Order values need not be contiguous (1 is unused); only their relative order matters.
         */
        VICTORY_CONDITION(2, area -> AreaVictoryService.getInstance().reset(area)),
        LASER_PARTICLE(3, area -> LaserParticleUpdateService.getInstance().reset(area)),
        TEMPORARY_BLOCKS(4, area -> TemporaryBlockService.getInstance().removeBlocksForArea(area.getAreaId())),
        COMPONENT_COUNTER(5, area -> ComponentCounterUpdateService.getInstance().reset(area)),
        PORTAL_CLEANUP(6, area -> PortalManager.getInstance().destroyAllPortalsInArea(area.getAreaId())),
        /**
         * Runs last, so every earlier step has finished before any cube is destroyed.
         */
        CUBES(7, area -> {
            // Remove all cubes from the Area
            for (Cube cube : CubeManager.getInstance().getCubesInArea(area.getAreaId())) {
                CubeService.getInstance().destroyCube(cube, CubeDestroyReason.AREA_RESET);
            }
        }),
        ;

        /**
         * Sorted once when the enum class is initialised. Stream.sorted is stable, so steps with
         * equal order keep their declaration order.
         */
        private static final List<OrderedStep> ORDERED_STEPS =
                Arrays.stream(OrderedStep.values())
                        .sorted(Comparator.comparing(OrderedStep::getOrder))
                        .toList();

        private final int order;
        private final Consumer<Area> action;

        OrderedStep(int order, Consumer<Area> action) {
            this.order = order;
            this.action = action;
        }

        public static void executeAllOrderedActions(Area area) {
            // If an action throws, the steps after it do not run for this area.
            ORDERED_STEPS.forEach(ordered -> ordered.getAction().accept(area));
        }

        public int getOrder() {
            return order;
        }

        public Consumer<Area> getAction() {
            return action;
        }
    }
}
