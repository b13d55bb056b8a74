package eu.jaltano.component.portal;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaQueryService;

import java.util.Optional;

import org.bukkit.FluidCollisionMode;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class PortalRayTraceService {

    private static PortalRayTraceService INSTANCE;

    private PortalRayTraceService() {
    }

    public static PortalRayTraceService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PortalRayTraceService();
        }
        return INSTANCE;
    }

    /**
     * Ray traces from player's eye location and returns the result with surface validation.
     *
     * @param player the player to trace from
     * @return PortalRayTraceResult with validated surface data, or MISS if no valid surface
     */
    public PortalRayTraceResult traceAndValidateSurface(Player player) {
        // The trace reach is fixed at 75 blocks. Fluids are ignored, so the ray passes through
        // water and lava.
        RayTraceResult rayResult = player.rayTraceBlocks(75, FluidCollisionMode.NEVER);

        // Getting past this check guarantees a non-null block and face. The hit position is read
        // but not null-checked.
        if (rayResult == null || rayResult.getHitBlock() == null || rayResult.getHitBlockFace() == null) {
            return PortalRayTraceResult.MISS;
        }

        Block hitBlock = rayResult.getHitBlock();
        BlockFace hitFace = rayResult.getHitBlockFace();
        Vector hitPosition = rayResult.getHitPosition();

        // Any surface material accepted here; the placement service dispatches
        // to the cardinal or diagonal branch based on the hit block type.
        if (!PortalSurfaceValidator.isAnySurfaceMaterial(hitBlock.getType())) {
            return PortalRayTraceResult.MISS;
        }

        // The area is looked up from the hit block, not from the player, so a player outside an
        // area can still aim into one.
        Optional<Area> oArea = AreaQueryService.getInstance().findActivatedAreaByLocation(hitBlock.getLocation());
        if (oArea.isEmpty()) {
            return PortalRayTraceResult.MISS;
        }

        // The direction is taken from the player's current location, and it only decides the long
        // axis on floors and ceilings.
        return new PortalRayTraceResult(hitBlock, hitFace, hitPosition, oArea.get(), player.getLocation().getDirection());
    }
}
