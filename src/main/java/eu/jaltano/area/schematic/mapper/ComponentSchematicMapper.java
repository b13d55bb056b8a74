/*
 * Converts live components to ComponentSchematic DTOs and back. Saving stores the type name and
 * the offset from a reference location, then runs independent instanceof blocks that fill per-kind
 * fields. Several kinds share the same DTO slots: mode, min, max, the vector and color 16 as a "no
 * color" marker. Loading adds the offset to a paste location, rebuilds helper values such as
 * elevator floors, and passes everything to createComponentFromSchematic, which switches on the
 * type. Debounce ticks and scheduled actions are applied only after the component exists, because
 * the factory takes no parameters for them.
 */
package eu.jaltano.area.schematic.mapper;

import eu.jaltano.area.Area;
import eu.jaltano.area.schematic.ComponentSchematic;
import eu.jaltano.area.schematic.ScheduledActionSchematic;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IBlockDataComponent;
import eu.jaltano.component.IColorableComponent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.ILightComponent;
import eu.jaltano.component.IMaterialComponent;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.bonus.Bonus;
import eu.jaltano.component.burnableblock.BurnableBlock;
import eu.jaltano.component.concentrator.Concentrator;
import eu.jaltano.component.conditionnalwinnerblock.AppearingWinnerBlock;
import eu.jaltano.component.conditionnalwinnerblock.DisappearingWinnerBlock;
import eu.jaltano.component.conditionnalwinnerblock.WinnerBlock;
import eu.jaltano.component.cubedistributor.CubeConfigCodec;
import eu.jaltano.component.cubedistributor.CubeCreationButton;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.component.cubedistributor.CubeType;
import eu.jaltano.component.cubepressureplate.CubePressurePlate;
import eu.jaltano.component.elevator.Elevator;
import eu.jaltano.component.elevator.ElevatorCallButton;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.component.filteringsphere.FilteringSphere;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.gravitationalsphere.GravitationalSphereMode;
import eu.jaltano.component.laserreceiver.LaserReceiver;
import eu.jaltano.component.lasersender.LaserSender;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.component.leaderboard.Leaderboard;
import eu.jaltano.component.leaderboard.LeaderboardCriteria;
import eu.jaltano.component.leaderboard.LeaderboardScope;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.mirrorchest.MirrorChest;
import eu.jaltano.component.mirrorchest.MirrorChestContentSerializer;
import eu.jaltano.component.mirrorsupport.MirrorSupport;
import eu.jaltano.component.mirrorsupport.MirrorSupportMode;
import eu.jaltano.component.musicblock.MusicBlock;
import eu.jaltano.component.prism.Prism;
import eu.jaltano.component.redstonesensor.RedstoneSensor;
import eu.jaltano.component.reflectingsphere.ReflectingSphere;
import eu.jaltano.component.scheduledactions.ActionType;
import eu.jaltano.component.scheduledactions.ScheduledAction;
import eu.jaltano.songs.SongModuleProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.Vector;

public class ComponentSchematicMapper {

    private ComponentSchematicMapper() {
        // Private constructor to prevent instantiation
    }

    /**
     * Serialize a component into a schematic DTO.
     *
     * Each subsection below is gated by its own instanceof check.
     *
     * @param component      the component to serialize
     * @param playerLocation the location that is used to calculate the translation
     *                       vector
     * @return The block schematic of the component.
     */
    public static ComponentSchematic map(IComponent component, Location playerLocation) {
        ComponentSchematic componentSchematic = new ComponentSchematic();

        // Base
        componentSchematic.setType(component.getComponentType().toString());
        // The offset is the component location minus the player location. For example, a component
        // at (10, 64, 5) and a player at (8, 60, 5) give (2, 4, 0). The pasting overload adds this
        // offset back onto the paste location.
        Vector locDiff = component.getComponentLocation().toVector().subtract(playerLocation.toVector());
        componentSchematic.setLocDiffX(locDiff.getX());
        componentSchematic.setLocDiffY(locDiff.getY());
        componentSchematic.setLocDiffZ(locDiff.getZ());

        // Rotatable / face
        if (component instanceof AArmorStandComponent armorStandComponent) {
            // Rotation is written only for armor-stand components, so other kinds keep whatever
            // rotation values the DTO holds by default, and that pair is what loading passes on.
            componentSchematic.setRotationX(armorStandComponent.getRotationCurrent().getX());
            componentSchematic.setRotationY(armorStandComponent.getRotationCurrent().getY());
            componentSchematic.setFace(armorStandComponent.getComponentFace().toString());
        } else if (component instanceof MirrorChest mirrorChest) {
            componentSchematic.setFace(mirrorChest.getFace().toString());
            // The min slot holds the total mirror count, which the single-color MirrorChest
            // constructor reads back as min when the content is not in the multi-color format.
            componentSchematic.setMin(mirrorChest.getTotalMirrorCount());
            // The content string also carries the portal-gun flag. At load time,
            // isMultiColorFormat decides whether this string or the min/color pair rebuilds the
            // chest.
            componentSchematic.setMirrorChestContent(
                            MirrorChestContentSerializer
                                            .serialize(
                                                            mirrorChest.getContent(),
                                                            mirrorChest.isPortalGunEnabled()));
        }

        // Colorable
        if (component instanceof IColorableComponent colorableComponent) {
            // When a mirror container holds no current mirror, it is saved as 16, and loading
            // turns 16 into a null color.
            if (colorableComponent instanceof IMirrorContainer mirrorContainer && !mirrorContainer.hasMirrorCurrent()) {
                componentSchematic.setColor(16);
            } else {
                int color = colorableComponent.getColorCurrent().getInt();
                // A receiver that accepts any color is also collapsed to 16, so it comes back with
                // a null color rather than its current one.
                if (colorableComponent instanceof LaserReceiver laserReceiver && laserReceiver.isAnyColorAccepted()) {
                    color = 16;
                }
                componentSchematic.setColor(color);
            }
        }

        // Music block
        if (component instanceof MusicBlock musicBlock) {
            componentSchematic.setSongFileName(musicBlock.getSongFileName());
            componentSchematic.setLoop(musicBlock.isLoop());
            componentSchematic.setStopOnExit(musicBlock.isStopOnExit());
        }

        // Detection family (every IDetectionComponent).
        if (component instanceof IDetectionComponent detectionComponent) {
            // The detection mode is stored by its enum name, because loading parses it with
            // DetectionMode.valueOf.
            componentSchematic.setMode(detectionComponent.getDetectionMode().toString());
            componentSchematic.setMin(detectionComponent.getMin());
            componentSchematic.setMax(detectionComponent.getMax());
            // These tick counters are not passed to the factory. The loading map sets them on the
            // created component afterwards.
            componentSchematic.setMinConditionMetTicks(detectionComponent.getMinConditionMetTicks());
            componentSchematic.setMinStateHoldTicks(detectionComponent.getMinStateHoldTicks());
        }

        // Light level
        if (component instanceof ILightComponent lightComponent) {
            componentSchematic.setLightLevel(lightComponent.getLightLevel());
        }

        // Gravitational sphere: mode and gravity strength are stored in mode/min.
        if (component instanceof GravitationalSphere gravitationalSphere) {
            // This reuses the mode and min slots. It runs after the detection block, so if a
            // component matched both, these values overwrite the earlier ones. The factory reads
            // min back as the gravity strength.
            componentSchematic.setMode(gravitationalSphere.getGravitationalSphereMode().toString());
            componentSchematic.setMin(gravitationalSphere.getGravityStrength());
        }

        // Mirror support
        if (component instanceof MirrorSupport mirrorSupport) {
            // This overwrites the mode slot written by earlier blocks. Loading parses it with
            // MirrorSupportMode.from instead of valueOf.
            componentSchematic.setMode(mirrorSupport.getMirrorSupportMode().toString());
        }

        // Disposable block
        if (component instanceof IMaterialComponent materialComponent) {
            // Stored as the enum constant name so that Material.valueOf can restore it. Loading
            // leaves the material null only when this field is null.
            componentSchematic.setMaterial(materialComponent.getMaterial().name());
        }

        // Captured block data: persist the exact BlockData so the block's state
        // round-trips instead of falling back to the material's default.
        if (component instanceof IBlockDataComponent blockDataComponent
                        && blockDataComponent.getCapturedBlockData() != null) {
            // BlockData.getAsString produces a string that Bukkit.createBlockData parses on load.
            // If the stored string is malformed, loading silently falls back to null block data.
            componentSchematic.setBlockData(blockDataComponent.getCapturedBlockData().getAsString());
        }

        // Laser receiver
        if (component instanceof LaserReceiver laserReceiver) {
            componentSchematic.setLetPassLasers(laserReceiver.isLetPassLaserThrough());
        }

        // Cube pressure plate
        if (component instanceof CubePressurePlate plate) {
            componentSchematic.setActivableByPlayers(plate.isActivableByPlayers());
        }

        // Key chest
        if (component instanceof LockKeyChest keyChest) {
            // The key number goes into the min slot and is passed back as the LockKeyChest count
            // argument.
            componentSchematic.setMin(keyChest.getKeyNumber());
        }

        // Elevator floors are persisted as vertical offsets relative to the ground
        // floor so paste can rebuild the component on any host location.
        if (component instanceof Elevator elevator) {
            // Floors are stored as offsets from the ground floor's block Y. For example, a ground
            // floor at y=60 and floors at 60, 65 and 70 give [0, 5, 10]. Loading adds each offset
            // to the component's placement location.
            int groundY = elevator.getGroundFloorMin().getBlockY();
            ArrayList<Integer> floorYOffsets = new ArrayList<>();
            for (Location floor : elevator.getFloorsCageMin()) {
                floorYOffsets.add(floor.getBlockY() - groundY);
            }
            componentSchematic.setElevatorFloorYOffsets(floorYOffsets);
            // Cage size
            Vector cageVector = elevator.getCageVectorFromMinToMax();
            // The cage size shares the vector slots with the emancipation grid. Loading only reads
            // these slots for those two types.
            componentSchematic.setVectorX(cageVector.getX());
            componentSchematic.setVectorY(cageVector.getY());
            componentSchematic.setVectorZ(cageVector.getZ());
        }

        // Cube distributor
        if (component instanceof CubeDistributor cubeDistributor) {
            // CubeType is stored by ordinal and restored with fromOrdinal, so reordering the enum
            // constants changes the meaning of saved schematics.
            componentSchematic.setCubeType(cubeDistributor.getCubeType().ordinal());
            // The color is encoded with CubeConfigCodec, and loading decodes it with parseColor.
            componentSchematic.setCubeConfig(CubeConfigCodec.serialize(cubeDistributor.getCubeColor()));
        }

        // Emancipation grid
        if (component instanceof EmancipationGrid grid) {
            // The grid's extent reuses the vector slots, and loading rebuilds it as the factory's
            // cage vector argument.
            Vector aabbVector = grid.getVectorFromMinToMax();
            componentSchematic.setVectorX(aabbVector.getX());
            componentSchematic.setVectorY(aabbVector.getY());
            componentSchematic.setVectorZ(aabbVector.getZ());
            componentSchematic.setDestroyCubes(grid.isDestroyCubes());
            componentSchematic.setDestroyPortals(grid.isDestroyPortals());
            componentSchematic.setDeath(grid.isDeath());
            componentSchematic.setTeleportToAreaSpawn(grid.isTeleportToAreaSpawn());
        }

        // Leaderboard — scope, display size, criteria and target area.
        if (component instanceof Leaderboard leaderboard) {
            // The scope goes into the mode slot and the line count into max. Loading falls back to
            // GLOBAL when the mode is null or blank.
            componentSchematic.setMode(leaderboard.getScope().toString());
            componentSchematic.setMax(leaderboard.getNbLines());
            componentSchematic.setLeaderboardCriteria(leaderboard.getCriteria().name());
            componentSchematic.setLeaderboardTargetAreaId(leaderboard.getTargetAreaId());
        }

        // Scheduled actions — applied to every component type.
        var liveActions = component.getScheduledActions();
        // A null or empty list leaves the DTO's scheduled actions untouched, so loading skips
        // restoring them when that field is null.
        if (liveActions != null && !liveActions.isEmpty()) {
            var serialised = new ArrayList<ScheduledActionSchematic>(liveActions.size());
            for (ScheduledAction action : liveActions) {
                // Only the action type's name and its delay are kept. The owning component is
                // supplied again when the action is rebuilt on load.
                serialised.add(new ScheduledActionSchematic(action.getType().name(), action.getDelay()));
            }
            componentSchematic.setScheduledActions(serialised);
        }

        return componentSchematic;
    }

    /**
     * Creates a component from a schematic, placed relative to the given location
     * using the schematic's recorded offset and rotation.
     */
    public static IComponent map(ComponentSchematic schematic, Area area, Location pasteLocation) {
        // The location is cloned because Location.add mutates in place. Without the clone, the
        // caller's paste location would shift for every component pasted from it.
        return map(schematic, area,
                        pasteLocation.clone().add(
                                        new Vector(schematic.getLocDiffX(), schematic.getLocDiffY(),
                                                        schematic.getLocDiffZ())),
                        new Rotation(schematic.getRotationX(), schematic.getRotationY()));
    }

    /**
     * Creates a component from a schematic on an absolute, already computed
     * placement location and rotation.
     */
    public static IComponent map(ComponentSchematic schematic, Area area, Location location, Rotation rotation) {
        // Extract color or null if 16 in schematic
        LasersColor color = schematic.getColor() == 16 ? null : LasersColor.fromInt(schematic.getColor());

        // The block data stays null when the field is missing, blank or rejected by
        // Bukkit.createBlockData, which throws IllegalArgumentException for malformed strings.
        BlockData blockData = null;
        if (schematic.getBlockData() != null && !schematic.getBlockData().isBlank()) {
            try {
                blockData = Bukkit.createBlockData(schematic.getBlockData());
            }
            catch (IllegalArgumentException ignored) {
                // Malformed blockData — leave it null.
            }
        }
        LinkedList<Location> floorsCageMin = new LinkedList<>();
        Vector cageVectorFromMinToMax = null;

        // Enum valueOf throws IllegalArgumentException on an unknown type name and
        // NullPointerException on null. Neither is caught here, so a bad type aborts the whole
        // mapping.
        ComponentType schematicType = ComponentType.valueOf(schematic.getType());

        // Rebuild absolute helper locations from the recorded vertical offsets.
        if (schematicType == ComponentType.ELEVATOR && schematic.getElevatorFloorYOffsets() != null) {
            for (Integer yOffset : schematic.getElevatorFloorYOffsets()) {
                floorsCageMin.add(location.clone().add(0, yOffset, 0));
            }
            // Elevator and emancipation grid both read the stored vector. For every other type,
            // the cage vector passed to the factory stays null.
            cageVectorFromMinToMax = new Vector(schematic.getVectorX(), schematic.getVectorY(), schematic.getVectorZ());
        }
        // Rebuild the emancipation grid's extent vector
        else if (schematicType == ComponentType.EMANCIPATION_GRID) {
            cageVectorFromMinToMax = new Vector(schematic.getVectorX(), schematic.getVectorY(), schematic.getVectorZ());
        }

        // ✅ Unified component creation via internal factory
        IComponent component = createComponentFromSchematic(
                -1,
                area,
                ComponentType.valueOf(schematic.getType()),
                location,
                schematic.getFace(),
                rotation,
                schematic.getMin(),
                schematic.getMax(),
                color,
                schematic.getSongFileName(),
                schematic.getLoop(),
                schematic.getStopOnExit(),
                schematic.getMode(),
                floorsCageMin,
                cageVectorFromMinToMax,
                schematic.getLightLevel(),
                schematic.getMaterial() == null ? null : Material.valueOf(schematic.getMaterial()),
                blockData,
                schematic.getLetPassLasers(),
                schematic.getMirrorChestContent(),
                schematic.isActivableByPlayers(),
                schematic.getCubeType(),
                schematic.getCubeConfig(),
                schematic.isDestroyCubes(),
                schematic.isDestroyPortals(),
                schematic.isDeath(),
                schematic.isTeleportToAreaSpawn(),
                schematic.getLeaderboardCriteria(),
                schematic.getLeaderboardTargetAreaId());

        // Detection debounce counters.
        if (component instanceof IDetectionComponent detectionComponent) {
            // This runs after construction because the factory has no tick parameters. A null
            // component from an unavailable song module fails the instanceof check, so it is
            // skipped.
            detectionComponent.setMinConditionMetTicks(schematic.getMinConditionMetTicks());
            detectionComponent.setMinStateHoldTicks(schematic.getMinStateHoldTicks());
        }

        // Scheduled actions are registered after the component is created. Unknown
        // action-type values are skipped silently.
        if (component != null && schematic.getScheduledActions() != null) {
            // Actions are appended to the component's existing list in stored order, and
            // duplicates are kept.
            for (ScheduledActionSchematic dto : schematic.getScheduledActions()) {
                ActionType type;
                try {
                    // A type name that is no longer an ActionType constant is skipped instead of
                    // failing the whole component.
                    type = ActionType.valueOf(dto.getType());
                }
                catch (IllegalArgumentException ex) {
                    continue;
                }
                // Each rebuilt action is bound to the newly created component, not to the one that
                // was saved.
                component.getScheduledActions().add(new ScheduledAction(component, type, dto.getDelay()));
            }
        }

        // The result is null only for a music block when the song module is unavailable, so
        // callers must handle a null component.
        return component;
    }

    /**
     * Instantiate a component from primitive data.
     */
    public static IComponent createComponentFromSchematic(
                    int componentId,
                    Area area,
                    ComponentType type,
                    Location location,
                    String face,
                    Rotation rotation,
                    int min,
                    int max,
                    LasersColor color,
                    String songFileName,
                    boolean loop,
                    boolean stopOnExit,
                    String mode,
                    List<Location> floorsCageMin,
                    Vector cageVectorFromMinToMax,
                    int lightLevel,
                    Material material,
                    BlockData capturedBlockData,
                    boolean letLasersPass,
                    String mirrorChestContent,
                    boolean activableByPlayers,
                    int cubeType,
                    String cubeConfig,
                    boolean destroyCubes,
                    boolean destroyPortals,
                    boolean death,
                    boolean teleportToAreaSpawn,
                    String leaderboardCriteria,
                    int leaderboardTargetAreaId) {
        // Types that call ComponentFace.valueOf, DetectionMode.valueOf or
        // GravitationalSphereMode.valueOf need a non-null name that matches a constant. Otherwise
        // valueOf throws before any component is built.
        IComponent component;
        switch (type) {
            case LASER_RECEIVER:
                component = new LaserReceiver(area, componentId, location, ComponentFace.valueOf(face), rotation, color, lightLevel, letLasersPass);
                break;
            case LASER_SENDER:
                component = new LaserSender(area, componentId, location, ComponentFace.valueOf(face), rotation, color,
                                DetectionMode.valueOf(mode), min, max,
                                lightLevel);
                break;
            case MIRROR_CHEST:
                // The multi-color format carries both the per-color mirror content and the
                // portal-gun flag. Any other string falls back to the min count with a single
                // color.
                if (MirrorChestContentSerializer.isMultiColorFormat(mirrorChestContent)) {
                    MirrorChestContentSerializer.MirrorChestContent parsed =
                            MirrorChestContentSerializer.deserialize(mirrorChestContent);
                    component = new MirrorChest(area, componentId, location, parsed.mirrorContent(),
                            ComponentFace.valueOf(face), parsed.portalGunEnabled());
                } else {
                    component = new MirrorChest(area, componentId, location, min, color, ComponentFace.valueOf(face));
                }
                break;
            case MIRROR_SUPPORT:
                component = new MirrorSupport(area, componentId, location, ComponentFace.valueOf(face), color, rotation,
                                MirrorSupportMode.from(mode));
                break;
            case REDSTONE_WINNER_BLOCK:
                // Min, max and mode come from the detection slots written when saving.
                component = new WinnerBlock(area, componentId, location, min, max, DetectionMode.valueOf(mode));
                break;
            case DISAPPEARING_WINNER_BLOCK:
                // Material and captured block data come straight from the DTO. The block data may
                // be null when none was stored or when parsing failed.
                component = new DisappearingWinnerBlock(area, componentId, location, min, max,
                                DetectionMode.valueOf(mode),
                                material, capturedBlockData);
                break;
            case APPEARING_WINNER_BLOCK:
                component = new AppearingWinnerBlock(area, componentId, location, min, max,
                                DetectionMode.valueOf(mode),
                                material, capturedBlockData);
                break;
            case BURNABLE_BLOCK:
                component = new BurnableBlock(area, componentId, location, color, material);
                break;
            case PRISM:
                component = new Prism(area, componentId, location, ComponentFace.valueOf(face), rotation);
                break;
            case CONCENTRATOR:
                component = new Concentrator(area, componentId, location, ComponentFace.valueOf(face), rotation);
                break;
            case REFLECTING_SPHERE:
                component = new ReflectingSphere(area, componentId, location, ComponentFace.valueOf(face), color);
                break;
            case FILTERING_SPHERE:
                component = new FilteringSphere(area, componentId, location, ComponentFace.valueOf(face), color);
                break;
            case MUSIC_BLOCK:
                // Without the song module, no music block is created, and null is returned instead
                // of throwing.
                if (SongModuleProvider.getInstance().isAvailable()) {
                    component = new MusicBlock(area, componentId, location, ComponentFace.valueOf(face), rotation, min,
                                    max,
                                    songFileName, loop,
                                    stopOnExit, DetectionMode.valueOf(mode));
                } else {
                    component = null;
                }
                break;
            case ATTRACTION_REPULSION_SPHERE:
                // The min argument carries the gravity strength that was saved into the min slot.
                component = new GravitationalSphere(area, componentId, location, ComponentFace.valueOf(face), rotation,
                                GravitationalSphereMode.valueOf(mode), min);
                break;
            case REDSTONE_SENSOR:
                component = new RedstoneSensor(area, componentId, location, ComponentFace.valueOf(face), rotation);
                break;
            case LOCK:
                component = new Lock(area, componentId, location, ComponentFace.valueOf(face));
                break;
            case KEY_CHEST:
                // Min carries the key number saved into the min slot.
                component = new LockKeyChest(area, componentId, location, min, ComponentFace.valueOf(face), -1, -1);
                break;
            case ELEVATOR:
                // The floor list and cage vector are the ones rebuilt from stored offsets. Both
                // are empty or null if the schematic had no offsets.
                component = new Elevator(area, componentId, floorsCageMin, location, cageVectorFromMinToMax, min, max,
                                DetectionMode.valueOf(mode), null);
                break;
            case CALL_BUTTON:
                component = new ElevatorCallButton(area, componentId, location, ComponentFace.valueOf(face), rotation,
                                -1);
                break;
            case BONUS:
                component = new Bonus(area, componentId, location, ComponentFace.valueOf(face), rotation);
                break;
            case LEADERBOARD:
                // A null or blank mode or criteria falls back to GLOBAL and NB_UNIQUE_AREAS_WON.
                // Max is restored as the number of displayed lines.
                LeaderboardScope lbScope = (mode != null && !mode.isBlank())
                        ? LeaderboardScope.valueOf(mode)
                        : LeaderboardScope.GLOBAL;
                LeaderboardCriteria lbCriteria =
                        (leaderboardCriteria != null && !leaderboardCriteria.isBlank())
                                ? LeaderboardCriteria.valueOf(leaderboardCriteria)
                                : LeaderboardCriteria.NB_UNIQUE_AREAS_WON;
                component = new Leaderboard(area, componentId, location, lbScope, lbCriteria,
                        leaderboardTargetAreaId, max);
                break;
            case LASER_SOLIDIFIER:
                // The solidifier always starts with a new empty set, because nothing in the
                // schematic fills it.
                component = new LaserSolidifier(area, componentId, location, ComponentFace.valueOf(face),
                                DetectionMode.valueOf(mode), min, max, new HashSet<>());
                break;
            case CUBE_PRESSURE_PLATE:
                component = new CubePressurePlate(area, componentId, location, activableByPlayers);
                break;
            case CUBE_DISTRIBUTOR:
                // The cube type is decoded from the saved ordinal, and its color is parsed from
                // the codec string.
                component = new CubeDistributor(
                                area,
                                componentId,
                                location,
                                ComponentFace.valueOf(face),
                                DetectionMode.valueOf(mode),
                                min,
                                max,
                                CubeType.fromOrdinal(cubeType),
                                CubeConfigCodec.parseColor(cubeConfig));
                break;
            case CUBE_CREATION_BUTTON:
                component = new CubeCreationButton(area, componentId, location, ComponentFace.valueOf(face), rotation,
                                -1);
                break;
            case EMANCIPATION_GRID:
                // The extent comes from the stored vector slots. The four boolean flags map one to
                // one onto the saved grid settings.
                component = new EmancipationGrid(area, componentId, location, cageVectorFromMinToMax, min, max,
                                DetectionMode.valueOf(mode),
                                destroyCubes, destroyPortals, death, teleportToAreaSpawn);
                break;
            default:
                // Any ComponentType without a case here throws, so a newly added type needs a case
                // before schematics containing it can load.
                throw new UnsupportedOperationException("this ComponentType is not supported");
        }
        return component;
    }

}
