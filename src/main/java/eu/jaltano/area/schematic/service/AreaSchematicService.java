package eu.jaltano.area.schematic.service;

import com.github.davidmoten.rtreemulti.geometry.Rectangle;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaOverlapException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.InvalidSelectionException;
import eu.jaltano.area.exception.SelectionNotCuboidException;
import eu.jaltano.area.exception.SelectionOverlapPartiallyAreaException;
import eu.jaltano.area.exception.WorldUnavailableException;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.schematic.AreaSchematic;
import eu.jaltano.area.schematic.AreasSchematic;
import eu.jaltano.area.schematic.ComponentSchematic;
import eu.jaltano.area.schematic.Schematic;
import eu.jaltano.area.schematic.exception.PasteOutsideWorldException;
import eu.jaltano.area.schematic.exception.SchematicInvalidException;
import eu.jaltano.area.schematic.exception.SchematicUnableToSaveException;
import eu.jaltano.area.schematic.exception.WorldEditNotAvailableException;
import eu.jaltano.area.service.area.AreaCreationService;
import eu.jaltano.area.service.area.AreaLifecycleService;
import eu.jaltano.common.dependency.worldedit.WERegionMover;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.lockkeychest.LockKeyChest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Copies a cuboid region into a {@link Schematic} and pastes schematics back.
 *
 * <p>A copy takes the region's blocks (through WorldEdit) and every area lying wholly inside the
 * region, with its settings and components; an area crossing the region's border is refused.
 * Everything is kept relative to an origin block: the player's block, or the region's minimum
 * corner when no player copies. A paste puts that origin on the target block, places the blocks,
 * then creates each area with its components and restores the links between the pasted
 * components.</p>
 */
public class AreaSchematicService {

    private static AreaSchematicService INSTANCE;

    private AreaSchematicService() {
    }

    public static AreaSchematicService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaSchematicService();
        }
        return INSTANCE;
    }

    /**
     * Copies the player's WorldEdit selection, relative to the player's block.
     *
     * @param player the player
     * @return the schematic
     * @throws WorldEditNotAvailableException         if WorldEdit is not loaded
     * @throws InvalidSelectionException              if the player has no complete selection
     * @throws SelectionNotCuboidException            if the selection is not a cuboid
     * @throws SelectionOverlapPartiallyAreaException if an area crosses the selection's border
     * @throws SchematicUnableToSaveException         if the blocks cannot be copied
     */
    public Schematic createSchematic(Player player) throws WorldEditNotAvailableException, InvalidSelectionException,
            SelectionNotCuboidException, SelectionOverlapPartiallyAreaException, SchematicUnableToSaveException {
        // WorldEdit is checked first, so a server without it gets WorldEditNotAvailableException
        // rather than a class error.
        LocalSession session = requireWorldEdit().getSession(player);
        // The selection world is null while the player has selected nothing.
        if (session.getSelectionWorld() == null) {
            throw new InvalidSelectionException();
        }
        Region region;
        try {
            region = session.getSelection(session.getSelectionWorld());
        } catch (IncompleteRegionException e) {
            throw new InvalidSelectionException();
        }
        // Only a cuboid maps onto the min/max box that areas and the block capture use.
        if (!(region instanceof CuboidRegion)) {
            throw new SelectionNotCuboidException();
        }
        World world = BukkitAdapter.adapt(session.getSelectionWorld());
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        // The selection's extreme points become the two corners; the player's block stays the
        // origin.
        return createSchematic(player,
                new Location(world, min.getX(), min.getY(), min.getZ()),
                new Location(world, max.getX(), max.getY(), max.getZ()));
    }

    /**
     * Copies the region between two corner blocks, relative to the player's block.
     *
     * @param player the player, whose block is the origin
     * @param first  a corner of the region
     * @param second the opposite corner, in the same world
     * @return the schematic
     * @throws WorldEditNotAvailableException         if WorldEdit is not loaded
     * @throws InvalidSelectionException              if a corner has no world or the corners are
     *                                                in different worlds
     * @throws SelectionOverlapPartiallyAreaException if an area crosses the region's border
     * @throws SchematicUnableToSaveException         if the blocks cannot be copied
     */
    public Schematic createSchematic(Player player, Location first, Location second) throws WorldEditNotAvailableException,
            InvalidSelectionException, SelectionOverlapPartiallyAreaException, SchematicUnableToSaveException {
        // Block coordinates drop the fraction, so a player at x 10.7 has origin x 10 and offsets
        // are whole blocks.
        return createSchematicFromOrigin(toBlockLocation(player.getLocation()), first, second);
    }

    /**
     * Copies the region between two corner blocks, relative to its minimum corner.
     *
     * @param first  a corner of the region
     * @param second the opposite corner, in the same world
     * @return the schematic
     * @throws WorldEditNotAvailableException         if WorldEdit is not loaded
     * @throws InvalidSelectionException              if a corner has no world or the corners are
     *                                                in different worlds
     * @throws SelectionOverlapPartiallyAreaException if an area crosses the region's border
     * @throws SchematicUnableToSaveException         if the blocks cannot be copied
     */
    public Schematic createSchematic(Location first, Location second) throws WorldEditNotAvailableException,
            InvalidSelectionException, SelectionOverlapPartiallyAreaException, SchematicUnableToSaveException {
        // When no player copies, the minimum corner is the origin. A missing world on the first
        // corner is refused by createSchematicFromOrigin.
        Location origin = new Location(first.getWorld(),
                Math.min(first.getBlockX(), second.getBlockX()),
                Math.min(first.getBlockY(), second.getBlockY()),
                Math.min(first.getBlockZ(), second.getBlockZ()));
        return createSchematicFromOrigin(origin, first, second);
    }

    /**
     * Pastes a schematic with its origin on the player's block.
     *
     * @return the ids of the areas created
     * @see #pasteSchematic(Player, Schematic, Location)
     */
    public List<Integer> pasteSchematic(Player player, Schematic schematic) throws WorldEditNotAvailableException,
            PasteOutsideWorldException, AreaOverlapException, InvalidSelectionException, SchematicInvalidException {
        return pasteSchematic(player, schematic, player.getLocation());
    }

    /**
     * Pastes a schematic with its origin on the block of a location. Nothing is changed when the
     * paste would leave the world's height or an area would overlap an existing one.
     *
     * @param player    the player pasting, shown the new areas
     * @param schematic the schematic
     * @param location  where the origin goes
     * @return the ids of the areas created, in the schematic's order
     * @throws WorldEditNotAvailableException if WorldEdit is not loaded
     * @throws PasteOutsideWorldException     if the blocks would leave the world's height
     * @throws AreaOverlapException           if a pasted area would overlap an existing area
     * @throws InvalidSelectionException      if the location has no world
     * @throws SchematicInvalidException      if the schematic's blocks or areas cannot be placed
     */
    public List<Integer> pasteSchematic(Player player, Schematic schematic, Location location) throws WorldEditNotAvailableException,
            PasteOutsideWorldException, AreaOverlapException, InvalidSelectionException, SchematicInvalidException {
        World world = location.getWorld();
        if (world == null) {
            throw new InvalidSelectionException();
        }
        // Only the target's block counts; a paste at x 10.7 puts the origin on x 10.
        Location origin = toBlockLocation(location);
        byte[] blocks = schematic.getBlocks();
        Location regionMin = schematic.getRegionMinLocation(origin);
        Location regionMax = schematic.getRegionMaxLocation(origin);
        // The world's max height is exclusive: with a max of 320 the highest block is at y 319, so
        // a region top at 320 is refused.
        if (regionMin.getBlockY() < world.getMinHeight() || regionMax.getBlockY() >= world.getMaxHeight()) {
            throw new PasteOutsideWorldException();
        }
        List<AreaSchematic> areaSchematics = schematic.getAreasSchematic().getAreaSchematicList();
        // Every area is checked for overlap before the world is changed, so a refused paste leaves
        // blocks and areas as they were.
        for (AreaSchematic areaSchematic : areaSchematics) {
            Optional<UnloadedArea> overlapped = AreaCreationService.getInstance().getUnloadedOverlappingOtherAreas(
                    box(world, areaSchematic.getMinLocation(origin), areaSchematic.getMaxLocation(origin)));
            if (overlapped.isPresent()) {
                throw new AreaOverlapException(overlapped.get());
            }
        }

        WERegionMover.pasteRegion(blocks, regionMin);

        List<Area> areas = new ArrayList<>();
        List<List<IComponent>> createdByArea = new ArrayList<>();
        // Keyed by the local index given at copy time, shared across all pasted areas.
        Map<Integer, IComponent> createdByLocalIndex = new HashMap<>();
        for (AreaSchematic areaSchematic : areaSchematics) {
            Area area = createArea(player, areaSchematic.getMinLocation(origin), areaSchematic.getMaxLocation(origin));
            areas.add(area);
            List<IComponent> created = new ArrayList<>();
            for (ComponentSchematic componentSchematic : areaSchematic.getComponentSchematicList()) {
                IComponent component = createComponent(componentSchematic, area, origin);
                // A component that failed to build is left out of the map, so links to it find
                // nothing.
                if (component != null) {
                    created.add(component);
                    // A component with no local index can be made but cannot be linked to.
                    if (componentSchematic.getSchematicLocalIndex() != null) {
                        createdByLocalIndex.put(componentSchematic.getSchematicLocalIndex(), component);
                    }
                }
            }
            createdByArea.add(created);
        }

        // Links are restored once every component exists, since they may point to a component of
        // another pasted area. The areas are new, so no link falls back to an original component.
        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.get(i);
            AreaSchematic areaSchematic = areaSchematics.get(i);
            ComponentCrossReferenceService.getInstance().resolve(areaSchematic.getComponentSchematicList(), createdByLocalIndex, area, false);
            // Components are saved after their links are resolved, so the stored components carry
            // the restored links.
            createdByArea.get(i).forEach(IComponent::dbUpdate);
            // Settings come after the links, since they take the map of created components.
            areaSchematic.applySettings(area, origin, createdByLocalIndex);
            AreaRepository.updateWithVictoryAreas(area);
        }
        // The ids follow the schematic's area order.
        return areas.stream().map(Area::getAreaId).toList();
    }

    private Schematic createSchematicFromOrigin(Location origin, Location first, Location second) throws WorldEditNotAvailableException,
            InvalidSelectionException, SelectionOverlapPartiallyAreaException, SchematicUnableToSaveException {
        World world = first.getWorld();
        // Worlds are compared by UID; both corners need one.
        if (world == null || second.getWorld() == null || !world.getUID().equals(second.getWorld().getUID())) {
            throw new InvalidSelectionException();
        }
        // The corners may be in any order; min and max are taken per axis in block coordinates.
        Location min = new Location(world, Math.min(first.getBlockX(), second.getBlockX()),
                Math.min(first.getBlockY(), second.getBlockY()), Math.min(first.getBlockZ(), second.getBlockZ()));
        Location max = new Location(world, Math.max(first.getBlockX(), second.getBlockX()),
                Math.max(first.getBlockY(), second.getBlockY()), Math.max(first.getBlockZ(), second.getBlockZ()));

        // Copied into a list of our own, which is sorted below.
        List<UnloadedArea> unloadedAreas = new ArrayList<>(AreaManager.getInstance().getAllOverlappingOtherAreas(box(world, min, max)));
        for (UnloadedArea unloadedArea : unloadedAreas) {
            // An area reaching past the region on any side is refused, e.g. an area to x 10
            // against a region to x 9.
            if (unloadedArea.getMinX() < min.getX() || unloadedArea.getMinY() < min.getY() || unloadedArea.getMinZ() < min.getZ()
                    || unloadedArea.getMaxX() > max.getX() || unloadedArea.getMaxY() > max.getY() || unloadedArea.getMaxZ() > max.getZ()) {
                throw new SelectionOverlapPartiallyAreaException(unloadedArea.getMinX(), unloadedArea.getMinY(), unloadedArea.getMinZ(),
                        unloadedArea.getMaxX(), unloadedArea.getMaxY(), unloadedArea.getMaxZ());
            }
        }
        // Blocks are captured only once every area is known to lie inside.
        byte[] blocks = WERegionMover.captureRegion(min, max);

        // Areas are sorted by id, so copying the same region gives the same area order and the
        // same local indexes.
        unloadedAreas.sort(Comparator.comparing(UnloadedArea::getAreaId));
        List<Area> areas = new ArrayList<>();
        for (UnloadedArea unloadedArea : unloadedAreas) {
            Area area = AreaLifecycleService.getInstance().loadUnloadedArea(unloadedArea);
            if (area == null) {
                // The area could not be loaded, so its components cannot be read.
                throw new SchematicUnableToSaveException();
            }
            areas.add(area);
        }
        Set<Integer> copiedIds = areas.stream()
                .flatMap(area -> area.getComponents().stream())
                .map(IComponent::getComponentId)
                .collect(Collectors.toSet());

        // Local indexes are given over all areas at once, so links between copied areas are kept.
        int droppedKeyChests = 0;
        List<IComponent> sources = new ArrayList<>();
        List<ComponentSchematic> componentSchematics = new ArrayList<>();
        List<List<ComponentSchematic>> componentSchematicsByArea = new ArrayList<>();
        for (Area area : areas) {
            List<ComponentSchematic> ofArea = new ArrayList<>();
            for (IComponent component : area.getComponents()) {
                // A key chest whose lock is not copied would open nothing once pasted.
                if (component instanceof LockKeyChest keyChest && keyChest.getLockId() != -1 && !copiedIds.contains(keyChest.getLockId())) {
                    droppedKeyChests++;
                    continue;
                }
                ComponentSchematic componentSchematic = ComponentSchematicService.getInstance().toSchematic(component, origin);
                sources.add(component);
                componentSchematics.add(componentSchematic);
                ofArea.add(componentSchematic);
            }
            componentSchematicsByArea.add(ofArea);
        }
        ComponentCrossReferenceService.getInstance().capture(sources, componentSchematics);

        // A component's local index is its position among all copied components, e.g. the third
        // one copied over all areas gets 2. Dropped key chests take no index.
        Map<Integer, Integer> localIndexById = new HashMap<>();
        for (int i = 0; i < sources.size(); i++) {
            localIndexById.put(sources.get(i).getComponentId(), i);
        }
        List<AreaSchematic> areaSchematics = new ArrayList<>();
        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.get(i);
            // The target component's local index is null when the target was not copied.
            areaSchematics.add(AreaSchematic.of(area, origin, componentSchematicsByArea.get(i),
                    localIndexById.get(area.getTargetActivableComponentId())));
        }
        // With no areas the offset is the region's minimum relative to the origin: origin (100,
        // 64, 100) and min (95, 60, 98) give (-5, -4, -2). Otherwise it is the least area offset
        // on each axis.
        AreasSchematic areasSchematic = areaSchematics.isEmpty()
                ? new AreasSchematic(areaSchematics, min.getX() - origin.getX(), min.getY() - origin.getY(), min.getZ() - origin.getZ())
                : new AreasSchematic(areaSchematics,
                        areaSchematics.stream().mapToDouble(AreaSchematic::getMinLocDiffX).min().orElseThrow(),
                        areaSchematics.stream().mapToDouble(AreaSchematic::getMinLocDiffY).min().orElseThrow(),
                        areaSchematics.stream().mapToDouble(AreaSchematic::getMinLocDiffZ).min().orElseThrow());
        return new Schematic(blocks, origin, min, max, areasSchematic, droppedKeyChests);
    }

    /**
     * Creates an area and returns it loaded.
     */
    private Area createArea(Player player, Location min, Location max) throws AreaOverlapException, SchematicInvalidException {
        try {
            AreaCreationService.getInstance().createArea(player, min, max);
        } catch (AreaTooSmallException | AreaCrossWorldsException | WorldUnavailableException e) {
            throw new SchematicInvalidException();
        }
        // The new area is found again by its centre, e.g. x from 0 to 10 gives 5, so the centre
        // has to lie inside the created area.
        Location centre = new Location(min.getWorld(), (min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2, (min.getZ() + max.getZ()) / 2);
        return AreaManager.getInstance().findUnloadedAreaByLocation(centre)
                .map(UnloadedArea::getLoadedArea)
                .orElseThrow(() -> new IllegalStateException("The area created at " + min + " is not registered"));
    }

    /**
     * Creates a component of a pasted area; a component that cannot be built is skipped with a
     * warning, so the rest of the paste goes on.
     */
    private IComponent createComponent(ComponentSchematic componentSchematic, Area area, Location origin) {
        try {
            return ComponentSchematicService.getInstance().createComponent(componentSchematic, area, origin);
        } catch (RuntimeException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(
                    "A component of type " + componentSchematic.getType() + " was not pasted in area " + area.getAreaId(), e);
            return null;
        }
    }

    private static WorldEditPlugin requireWorldEdit() throws WorldEditNotAvailableException {
        // The pattern match also fails when no plug-in of that name is loaded.
        if (!(Bukkit.getServer().getPluginManager().getPlugin("WorldEdit") instanceof WorldEditPlugin plugin)) {
            throw new WorldEditNotAvailableException();
        }
        return plugin;
    }

    /**
     * @return a box standing for an area, to look up the areas it overlaps
     */
    private static UnloadedArea box(World world, Location min, Location max) {
        // The id -1 marks a lookup box, not a stored area.
        return new UnloadedArea(world.getUID(), -1, Rectangle.create(
                new double[]{min.getX(), min.getY(), min.getZ()},
                new double[]{max.getX(), max.getY(), max.getZ()}));
    }

    private static Location toBlockLocation(Location location) {
        return new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
