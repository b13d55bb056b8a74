/*
 * Translates between live puzzle components and flat persistence records, in both directions.
 * toEntity reads each component through the interfaces and concrete classes it implements. Most
 * columns get either the component's value or a fixed default (0, "", -1, null, or 16 for no
 * color), and generic columns such as min, max, mode, locations and correspondingComponentId carry
 * a different meaning per type. toComponent reverses this: it first parses shared fields (location
 * in the area's world, rotation, elevator floors, color, material, block data, vector), then a
 * switch on the stored type picks the constructor, and finally it attaches scheduled actions and
 * detection settings. Both methods must agree on each column's encoding per type, so changing one
 * side needs the matching change on the other.
 */
package eu.jaltano.component.mapper;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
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
import eu.jaltano.component.entity.ComponentEntity;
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
import eu.jaltano.component.scheduledactions.entity.ScheduledActionEntity;
import eu.jaltano.component.scheduledactions.mapper.ScheduledActionMapper;
import eu.jaltano.songs.SongModuleProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.Vector;

/**
 * Converts an {@link eu.jaltano.component.IComponent} to an
 * {@link eu.jaltano.component.entity.ComponentEntity} and the reverse
 */
public class ComponentMapper {

    /**
     * Converts an IComponent into a ComponentEntity.
     *
     * @param component the component to convert
     * @return the converted component entity
     */
    public static ComponentEntity toEntity(IComponent component) {
        // Most blocks below first take a default value and overwrite it only for the types that
        // use that column, then call the setter once. The entity therefore ends up with explicit
        // neutral values for the fields a type does not use.
        ComponentEntity componentEntity = new ComponentEntity();
        componentEntity.setId(component.getComponentId());
        // The component must already belong to an area, because its area id is read here with no
        // null check.
        componentEntity.setAreaId(component.getArea().getAreaId());
        // The type is stored as the enum constant name and read back with ComponentType.valueOf,
        // so renaming a constant stops existing rows of that type from loading.
        componentEntity.setType(component.getComponentType().name());

        Location componentLocation;
        // Elevators are stored by their cage's min corner and emancipation grids by their AABB min
        // corner. The vector columns below hold the offset from min to max, and toComponent hands
        // this corner back as the component location.
        if (component instanceof Elevator) {
            componentLocation = ((Elevator) component).getCageMin();
        } else if (component instanceof EmancipationGrid) {
            componentLocation = ((EmancipationGrid) component).getAabbMinLocation();
        } else {
            componentLocation = component.getComponentLocation();
        }
        componentEntity.setX(componentLocation.getX());
        componentEntity.setY(componentLocation.getY());
        componentEntity.setZ(componentLocation.getZ());

        // Set rotation and face only if the component is an AArmorStandComponent or MirrorChest otherwise set default values
        double rotationX = 0.0d, rotationY = 0.0d, rotationZ = 0.0d;
        // ComponentFace.valueOf in toComponent cannot parse this empty default, so any type whose
        // constructor there takes a face relies on being an AArmorStandComponent or a MirrorChest
        // here.
        String face = "";
        if (component instanceof AArmorStandComponent) {
            AArmorStandComponent rotatableComponent = (AArmorStandComponent) component;
            rotationX = rotatableComponent.getRotation().getX(); 
            rotationY = rotatableComponent.getRotation().getY();
            rotationZ = rotatableComponent.getRotation().getZ();
            face = rotatableComponent.getComponentFace().toString();
        } else if (component instanceof MirrorChest) {
            face = ((MirrorChest) component).getFace().toString();
        }
        // The rotation angles are narrowed to float for storage, so reloaded values can differ
        // from the originals in their low digits.
        componentEntity.setRotationX((float) rotationX);
        componentEntity.setRotationY((float) rotationY);
        componentEntity.setRotationZ((float) rotationZ);
        componentEntity.setFace(face);

        // Additional fields based on component type
        int min, max;
        // Types not listed in the switch below keep 0 for both columns.
        min = max = 0;
        // The switch is on the declared type rather than on instanceof, so each cast assumes that
        // every component reporting that type implements the cast target; otherwise a
        // ClassCastException is thrown.
        switch (component.getComponentType()) {
            case REDSTONE_WINNER_BLOCK:
            case DISAPPEARING_WINNER_BLOCK:
            case APPEARING_WINNER_BLOCK:
            case MUSIC_BLOCK:
            case ELEVATOR:
            case LASER_SENDER:
            case LASER_SOLIDIFIER:
            case CUBE_DISTRIBUTOR:
            case EMANCIPATION_GRID:
                // The detection range goes into min/max, and toComponent passes these two values
                // back in the matching constructor positions for the same nine types.
                min = ((IDetectionComponent) component).getMin();
                max = ((IDetectionComponent) component).getMax();
                break;
            case ATTRACTION_REPULSION_SPHERE:
                // The gravity strength reuses min, and toComponent passes getMin as the last
                // GravitationalSphere constructor argument.
                min = ((GravitationalSphere) component).getGravityStrength();
                break;
            case KEY_CHEST:
                // Key number
                min = ((LockKeyChest) component).getKeyNumber();
                break;
            case LEADERBOARD:
                // Max lines
                max = ((Leaderboard) component).getNbLines();
                break;
            case MIRROR_CHEST:
                // No min/max for mirror chest
                min = 0;
                break;
        }
        componentEntity.setMin(min);
        componentEntity.setMax(max);
        // 16 is the "no color" sentinel. toComponent maps only 0..15 to a LasersColor, so a
        // non-colorable component stored as 16 is rebuilt with a null color.
        int color = 16;
        if (component instanceof IColorableComponent){
            // Whatever int the component reports is stored as is; a value outside 0..15 would also
            // load back as null.
            color = ((IColorableComponent) component).getSavedColor();
        }
        componentEntity.setColor(color);

        // Use setters to assign these values
        String songFileName = "";
        // These music settings keep their false defaults and empty name for every type except
        // MusicBlock.
        boolean loopmode = false;
        boolean stopOnExit = false;
        if (component instanceof MusicBlock) {
            MusicBlock musicBlock = (MusicBlock) component;
            songFileName = musicBlock.getSongFileName();
            loopmode = musicBlock.isLoop();
            stopOnExit = musicBlock.isStopOnExit();
        }
        componentEntity.setSongFileName(songFileName);
        componentEntity.setLoopMode(loopmode);
        componentEntity.setStopOnExit(stopOnExit);

        // The mode column is shared by detection mode, gravitational sphere mode, mirror support
        // mode and leaderboard scope. For the valueOf calls in toComponent to succeed, these
        // toString results must equal the enum constant names.
        String mode = "";
        // The order of checks matters: a component that is an IDetectionComponent stores its
        // detection mode even if it also matches one of the later branches.
        if (component instanceof IDetectionComponent) {
            mode = ((IDetectionComponent) component).getDetectionMode().toString();
        } else if (component instanceof GravitationalSphere) {
            // For other components, store mode if applicable
            mode = ((GravitationalSphere) component).getGravitationalSphereMode().toString();
        } else if (component instanceof MirrorSupport) {
            mode = ((MirrorSupport) component).getMirrorSupportMode().toString();
        } else if (component instanceof Leaderboard) {
            // An empty or missing scope is read back as GLOBAL by toComponent.
            mode = ((Leaderboard) component).getScope().toString();
        }
        componentEntity.setMode(mode);

        // Linked component references (lock of a key chest, elevator, distributor, leaderboard target area)
        int correspondingComponentAreaId = -1;
        int correspondingComponentId = -1;
        if (component instanceof LockKeyChest) {
            LockKeyChest lockKeyChest = (LockKeyChest) component;
            // Both the lock's area id and its own id are kept, and both are handed back to the
            // LockKeyChest constructor on load.
            correspondingComponentAreaId = lockKeyChest.getLockAreaId();
            correspondingComponentId = lockKeyChest.getLockId();
        } else if (component instanceof ElevatorCallButton) {
            correspondingComponentId = ((ElevatorCallButton) component).getElevatorId();
        } else if (component instanceof CubeCreationButton) {
            correspondingComponentId = ((CubeCreationButton) component).getDistributorId();
        } else if (component instanceof Leaderboard) {
            // For leaderboards, this column holds an area id rather than a component id.
            correspondingComponentId = ((Leaderboard) component).getTargetAreaId();
        }
        componentEntity.setCorrespondingComponentAreaId(correspondingComponentAreaId);
        componentEntity.setCorrespondingComponentId(correspondingComponentId);

        // This stays null for every other type; toComponent replaces a null or blank criteria with
        // NB_UNIQUE_AREAS_WON.
        String leaderboardCriteria = null;
        if (component instanceof Leaderboard) {
            leaderboardCriteria = ((Leaderboard) component).getCriteria().name();
        }
        componentEntity.setLeaderboardCriteria(leaderboardCriteria);

        // Handle additional data
        double vectorX = 0.0d, vectorY = 0.0d, vectorZ = 0.0d;
        String locationsStr = "";
        // The vector columns hold the cage's min-to-max offset. Floors are written as block
        // coordinates "x|y|z" joined by ";", for example floors at (10,64,-3) and (10,70,-3) give
        // "10|64|-3;10|70|-3". Fractional positions are reduced to block integers.
        if (component instanceof Elevator) {
            Vector cageVectorFromMinToMax = ((Elevator) component).getCageVectorFromMinToMax();
            vectorX = cageVectorFromMinToMax.getX();
            vectorY = cageVectorFromMinToMax.getY();
            vectorZ = cageVectorFromMinToMax.getZ();
            // transform locations list to string
            ArrayList<String> locationsLstAsString = new ArrayList<>();
            ((Elevator) component).getFloorsCageMin().stream()
                    .map(floorLoc -> {
                        StringBuilder sb = new StringBuilder();
                        sb.append(floorLoc.getBlockX());
                        sb.append("|");
                        sb.append(floorLoc.getBlockY());
                        sb.append("|");
                        sb.append(floorLoc.getBlockZ());
                        return sb;
                    }).forEachOrdered(sb -> {
                locationsLstAsString.add(sb.toString());
            });
            // An elevator with no floors produces "", and toComponent then skips floor parsing and
            // passes null floors to the Elevator constructor.
            locationsStr = String.join(";", locationsLstAsString);
        }
        if (component instanceof EmancipationGrid) {
            // The grid reuses the same vector columns for its AABB offset; it fills no locations
            // string.
            Vector aabbVector = ((EmancipationGrid) component).getVectorFromMinToMax();
            vectorX = aabbVector.getX();
            vectorY = aabbVector.getY();
            vectorZ = aabbVector.getZ();
        }
        if (component instanceof LaserSolidifier) {
            // The sender ids are joined by ";", so {3, 7} becomes "3;7" and no ids become "". On
            // load they are parsed into a HashSet, so their order here does not matter.
            locationsStr = ((LaserSolidifier) component).getTargetSenderIds().stream()
                    .map(String::valueOf)
                    .reduce((a, b) -> a + ";" + b)
                    .orElse("");
        }
        if (component instanceof MirrorChest) {
            // For mirror chests, the locations column carries the serialized content plus the
            // portal gun flag instead of coordinates.
            locationsStr = MirrorChestContentSerializer.serialize(
                    ((MirrorChest) component).getContent(),
                    ((MirrorChest) component).isPortalGunEnabled());
        }

        componentEntity.setVectorX(vectorX);
        componentEntity.setVectorY(vectorY);
        componentEntity.setVectorZ(vectorZ);
        // Depending on the type, locations therefore holds elevator floors, solidifier sender ids,
        // mirror chest content, or "".
        componentEntity.setLocations(locationsStr);

        int lightLevel = 0;
        if (component instanceof ILightComponent) {
            lightLevel = ((ILightComponent) component).getLightLevel();
        }
        componentEntity.setLightLevel(lightLevel);

        String material = null;
        if (component instanceof IMaterialComponent) {
            // The material is stored by enum name, or null when the component has none;
            // toComponent turns it back with Material.valueOf.
            material = ((IMaterialComponent) component).getMaterial() == null ? null : ((IMaterialComponent) component).getMaterial().name();
        }
        componentEntity.setMaterial(material);

        // Save captured block data serialization if component implements IBlockDataComponent
        String blockData = null;
        if (component instanceof IBlockDataComponent idc) {
            if (idc.getCapturedBlockData() != null) {
                // getAsString yields the full state string, which toComponent parses back with
                // Bukkit.createBlockData.
                blockData = idc.getCapturedBlockData().getAsString();
            }
        }
        componentEntity.setBlockData(blockData);

        boolean letPassLaser = false;
        if (component instanceof LaserReceiver) {
            letPassLaser = ((LaserReceiver) component).isLetPassLaserThrough();
        }
        componentEntity.setLetPassLaser(letPassLaser);

        // Save activable component targeting, only when the detection mode targets a specific activable component
        int targetActivableComponentId = -1;
        boolean targetActivableInverted = false;
        // The target is saved only in this detection mode. In any other mode, -1 and false are
        // stored even if the component still holds a target, so the target is lost on reload.
        if (component instanceof IDetectionComponent
                && ((IDetectionComponent) component).getDetectionMode() == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
            targetActivableComponentId = ((IDetectionComponent) component).getTargetActivableComponentId();
            targetActivableInverted = ((IDetectionComponent) component).isTargetActivableInverted();
        }
        componentEntity.setTargetActivableComponentId(targetActivableComponentId);
        componentEntity.setTargetActivableInverted(targetActivableInverted);

        // Save detection filter timers (debounce + hysteresis)
        int minStateHoldTicks = 0;
        int minConditionMetTicks = 0;
        // The two filter delays are stored in ticks for every detection component, and 0 for all
        // other types.
        if (component instanceof IDetectionComponent detComp) {
            minStateHoldTicks = detComp.getMinStateHoldTicks();
            minConditionMetTicks = detComp.getMinConditionMetTicks();
        }
        componentEntity.setMinStateHoldTicks(minStateHoldTicks);
        componentEntity.setMinConditionMetTicks(minConditionMetTicks);

        // Save elevator cage snapshot
        if (component instanceof eu.jaltano.component.elevator.Elevator elevatorSnapshot) {
            // Only elevators set the cage snapshot; other types leave the entity's own default.
            componentEntity.setCageSnapshot(elevatorSnapshot.getCageSnapshot());
        }

        // Save cube distributor fields
        if (component instanceof eu.jaltano.component.cubedistributor.CubeDistributor cubeDistributor) {
            // The cube type is stored as its ordinal and read back with CubeType.fromOrdinal, so
            // reordering CubeType constants changes which type existing rows load as.
            componentEntity.setCubeType(cubeDistributor.getCubeType().ordinal());
            // The cube color goes through CubeConfigCodec and is read back with
            // CubeConfigCodec.parseColor.
            componentEntity.setCubeConfig(
                    eu.jaltano.component.cubedistributor.CubeConfigCodec.serialize(
                            cubeDistributor.getCubeColor()));
        }

        // Save cube pressure plate fields
        if (component instanceof eu.jaltano.component.cubepressureplate.CubePressurePlate plate) {
            // Pressure plates keep whether players, and not just cubes, can press them.
            componentEntity.setActivableByPlayers(plate.isActivableByPlayers());
        }

        // Save emancipation grid flags
        if (component instanceof eu.jaltano.component.emancipationgrid.EmancipationGrid emancipationGridFlags) {
            // The four grid behavior flags are stored as separate booleans and passed back to the
            // EmancipationGrid constructor in the same order.
            componentEntity.setDestroyCubes(emancipationGridFlags.isDestroyCubes());
            componentEntity.setDestroyPortals(emancipationGridFlags.isDestroyPortals());
            componentEntity.setDeath(emancipationGridFlags.isDeath());
            componentEntity.setTeleportToAreaSpawn(emancipationGridFlags.isTeleportToAreaSpawn());
        }

        return componentEntity;
    }

    /**
     * Converts a ComponentEntity into an IComponent.
     *
     * @param area the area in which the component resides
     * @param componentEntity the component entity to convert
     * @return an Optional containing the converted component, or empty if type not supported
     */
    public static Optional<IComponent> toComponent(Area area, ComponentEntity componentEntity) {
        // Every component, and every elevator floor below, is placed in the world of the area's
        // min location, whatever world it was saved from.
        Location componentLocation = new Location(area.getAreaMinLocation().getWorld(), componentEntity.getX(), componentEntity.getY(), componentEntity.getZ());
        IComponent component = null;
        // valueOf throws IllegalArgumentException for a name with no matching constant before the
        // switch runs, so the switch's default branch only covers constants that have no case.
        ComponentType componentType = ComponentType.valueOf(componentEntity.getType());

        // Deserialize rotation and components
        Rotation rotation = new Rotation(componentEntity.getRotationX(), componentEntity.getRotationY());
        LinkedList<Location> floorsCageMin = null;
        World w = area.getAreaMinLocation().getWorld();

        // Parse the elevator floors locations
        if (componentType == ComponentType.ELEVATOR
                && componentEntity.getLocations() != null
                && !componentEntity.getLocations().isEmpty()) {
            floorsCageMin = new LinkedList<>();
            String[] locationAsStrArray = componentEntity.getLocations().split(";");
            for (String locationAsStr : locationAsStrArray) {
                // The pipe is escaped because split takes a regex, in which "|" means alternation.
                // "10|64|-3" becomes 10.0, 64.0 and -3.0.
                String[] coordinates = locationAsStr.split("\\|");
                // Any entry without exactly three parts aborts the whole conversion with
                // IllegalStateException; a non-numeric part makes Double.parseDouble throw
                // instead.
                if (coordinates.length != 3) {
                    throw new IllegalStateException("An elevator floor should have a location x|y|z. Location field is badly formated.");
                } else {
                    double x = Double.parseDouble(coordinates[0]);
                    double y = Double.parseDouble(coordinates[1]);
                    double z = Double.parseDouble(coordinates[2]);
                    floorsCageMin.add(new Location(w, x, y, z));
                }
            }
            // This can happen even though the string is non-empty: ";".split(";") drops trailing
            // empty strings and returns no entries.
            if (floorsCageMin.isEmpty()) {
                throw new IllegalStateException("An elevator floors locations should never be empty.");
            }
        }
        LasersColor color = null;
        // Check if the component has a color (values 0..15). The value 16 is used to indicate no color.
        if (componentEntity.getColor() < 16 && componentEntity.getColor() >= 0) {
            color = LasersColor.fromInt(componentEntity.getColor());
        }

        // Determine material if present (stored as Material.name())
        Material material = null;
        // Material.valueOf throws on an unknown name, and unlike the block data below this failure
        // is not caught.
        if (componentEntity.getMaterial() != null && !componentEntity.getMaterial().isBlank()) {
            material = Material.valueOf(componentEntity.getMaterial());
        }

        // Restore saved BlockData if available
        BlockData capturedBlockData = null;
        if (componentEntity.getBlockData() != null && !componentEntity.getBlockData().isBlank()) {
            try {
                // A string that cannot be parsed only logs a warning and leaves capturedBlockData
                // null. The winner blocks still receive the material alongside it.
                capturedBlockData = Bukkit.createBlockData(componentEntity.getBlockData());
            } catch (IllegalArgumentException ex) {
                // The doubled quotes are needed because the logger formats the message with
                // MessageFormat, where '' prints a single quote.
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Failed to deserialize BlockData ''{0}'' for component {1}. Falling back to material.",
                        new Object[]{componentEntity.getBlockData(), componentEntity.getId()});
            }
        }

        // Only the elevator and emancipation grid branches read this vector, as the cage offset
        // and the AABB offset respectively.
        Vector cageVectorFromMinToMax = new Vector(componentEntity.getVectorX(), componentEntity.getVectorY(), componentEntity.getVectorZ());
        switch (componentType) {
            case MIRROR_CHEST:
                // MIRROR_CHEST can have multi-color format in the locations field
                String locationsField = componentEntity.getLocations();
                // The content format decides the constructor: the multi-color form carries its own
                // content and portal gun flag, while older rows rely on min and the single color.
                if (MirrorChestContentSerializer.isMultiColorFormat(locationsField)) {
                    // Multi-color format
                    MirrorChestContentSerializer.MirrorChestContent parsed =
                        MirrorChestContentSerializer.deserialize(locationsField);
                    component = new MirrorChest(area, componentEntity.getId(), componentLocation, parsed.mirrorContent(),
                            ComponentFace.valueOf(componentEntity.getFace()), parsed.portalGunEnabled());
                } else {
                    // Legacy single-color format
                    component = new MirrorChest(area, componentEntity.getId(), componentLocation, componentEntity.getMin(),
                            color, ComponentFace.valueOf(componentEntity.getFace()));
                }
                break;
            case REDSTONE_WINNER_BLOCK:
                component = new WinnerBlock(area, componentEntity.getId(), componentLocation, componentEntity.getMin(),
                        componentEntity.getMax(), DetectionMode.valueOf(componentEntity.getMode()));
                break;
            case DISAPPEARING_WINNER_BLOCK:
                // Pass material and captured block data of the block
                component = new DisappearingWinnerBlock(area, componentEntity.getId(), componentLocation, componentEntity.getMin(),
                        componentEntity.getMax(), DetectionMode.valueOf(componentEntity.getMode()), material, capturedBlockData);
                break;
            case APPEARING_WINNER_BLOCK:
                // Pass material and captured block data of the block
                component = new AppearingWinnerBlock(area, componentEntity.getId(), componentLocation, componentEntity.getMin(),
                        componentEntity.getMax(), DetectionMode.valueOf(componentEntity.getMode()), material, capturedBlockData);
                break;
            case MUSIC_BLOCK:
                // When the song module is unavailable, no component is built, and the method
                // returns an empty Optional for this row.
                if (SongModuleProvider.getInstance().isAvailable()) {
                    component = new MusicBlock(area, componentEntity.getId(), componentLocation, ComponentFace.valueOf(componentEntity.getFace()),
                            rotation, componentEntity.getMin(), componentEntity.getMax(), componentEntity.getSongFileName(),
                            componentEntity.isLoopMode(), componentEntity.isStopOnExit(), DetectionMode.valueOf(componentEntity.getMode()));
                } else {
                    JaltaNoPlugin.getInstance().getJaltaNoLogger().info("The 'music_blocks' are deactivated in configuration but a music block is still present in database."
                            + " It will be ignored and will not appear in game.");
                }
                break;
            case ELEVATOR:
                // floorsCageMin is null here when the stored locations string was null or empty.
                component = new Elevator(area, componentEntity.getId(), floorsCageMin,
                        componentLocation, cageVectorFromMinToMax,
                        componentEntity.getMin(), componentEntity.getMax(),
                        DetectionMode.valueOf(componentEntity.getMode()), componentEntity.getCageSnapshot());
                break;
            case LASER_SENDER:
                component = new LaserSender(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), rotation, color,
                        DetectionMode.valueOf(componentEntity.getMode()),
                        componentEntity.getMin(), componentEntity.getMax(), componentEntity.getLightLevel());
                break;
            case LASER_SOLIDIFIER:
                // Each ";"-separated entry is trimmed and parsed as an int, so "3; 7" gives {3,
                // 7}. An empty entry such as the middle of "3;;7" makes Integer.parseInt throw
                // NumberFormatException.
                Set<Integer> targetSenderIds = new HashSet<>();
                String locStr = componentEntity.getLocations();
                if (locStr != null && !locStr.isBlank()) {
                    for (String idStr : locStr.split(";")) {
                        targetSenderIds.add(Integer.parseInt(idStr.trim()));
                    }
                }
                component = new LaserSolidifier(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()),
                        DetectionMode.valueOf(componentEntity.getMode()),
                        componentEntity.getMin(), componentEntity.getMax(), targetSenderIds);
                break;
            case CUBE_DISTRIBUTOR:
                // The cube type comes back by ordinal and its color through the codec, mirroring
                // toEntity.
                component = new CubeDistributor(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()),
                        DetectionMode.valueOf(componentEntity.getMode()),
                        componentEntity.getMin(), componentEntity.getMax(),
                        CubeType.fromOrdinal(componentEntity.getCubeType()),
                        CubeConfigCodec.parseColor(componentEntity.getCubeConfig()));
                break;
            case EMANCIPATION_GRID:
                component = new EmancipationGrid(area, componentEntity.getId(), componentLocation,
                        cageVectorFromMinToMax, componentEntity.getMin(), componentEntity.getMax(),
                        DetectionMode.valueOf(componentEntity.getMode()),
                        componentEntity.isDestroyCubes(), componentEntity.isDestroyPortals(), componentEntity.isDeath(),
                        componentEntity.isTeleportToAreaSpawn());
                break;
            case ATTRACTION_REPULSION_SPHERE:
                component = new GravitationalSphere(area, componentEntity.getId(),
                        componentLocation, ComponentFace.valueOf(componentEntity.getFace()), rotation,
                        GravitationalSphereMode.valueOf(componentEntity.getMode()),
                        componentEntity.getMin());
                break;
            case KEY_CHEST:
                // For KEY_CHEST, use min for keyNumber and correspondingComponentAreaId/Id for the lock info
                component = new LockKeyChest(area, componentEntity.getId(), componentLocation,
                        componentEntity.getMin(), ComponentFace.valueOf(componentEntity.getFace()),
                        componentEntity.getCorrespondingComponentAreaId(), componentEntity.getCorrespondingComponentId());
                break;
            case LEADERBOARD:
                // A null or blank mode falls back to GLOBAL, and a null or blank criteria falls
                // back to NB_UNIQUE_AREAS_WON.
                LeaderboardScope lbScope =
                    componentEntity.getMode() != null && !componentEntity.getMode().isBlank()
                        ? LeaderboardScope.valueOf(componentEntity.getMode())
                        : LeaderboardScope.GLOBAL;
                LeaderboardCriteria lbCriteria =
                    componentEntity.getLeaderboardCriteria() != null && !componentEntity.getLeaderboardCriteria().isBlank()
                        ? LeaderboardCriteria.valueOf(componentEntity.getLeaderboardCriteria())
                        : LeaderboardCriteria.NB_UNIQUE_AREAS_WON;
                // The stored correspondingComponentId is the target area id. A max of 0 or below
                // yields 5 lines.
                component = new Leaderboard(area, componentEntity.getId(), componentLocation,
                        lbScope, lbCriteria, componentEntity.getCorrespondingComponentId(),
                        componentEntity.getMax() > 0 ? componentEntity.getMax() : 5);
                break;
            case LASER_RECEIVER:
                // The light level and the pass-through flag are read straight from their own
                // columns.
                component = new LaserReceiver(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), rotation, color,
                        componentEntity.getLightLevel(), componentEntity.getLetPassLaser());
                break;
            case MIRROR_SUPPORT:
                component = new MirrorSupport(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), color, rotation, MirrorSupportMode.from(componentEntity.getMode()));
                break;
            case BURNABLE_BLOCK:
                // The burnable block gets both its color, possibly null, and its material,
                // possibly null.
                component = new BurnableBlock(area, componentEntity.getId(), componentLocation, color, material);
                break;
            case PRISM:
                component = new Prism(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), rotation);
                break;
            case CONCENTRATOR:
                component = new Concentrator(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), rotation);
                break;
            case REFLECTING_SPHERE:
                component = new ReflectingSphere(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), color);
                break;
            case FILTERING_SPHERE:
                component = new FilteringSphere(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), color);
                break;
            case REDSTONE_SENSOR:
                component = new RedstoneSensor(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), rotation);
                break;
            case LOCK:
                component = new Lock(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()));
                break;
            case BONUS:
                component = new Bonus(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), rotation);
                break;
            case CALL_BUTTON:
                component = new ElevatorCallButton(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), rotation,
                        componentEntity.getCorrespondingComponentId());
                break;
            case CUBE_CREATION_BUTTON:
                component = new CubeCreationButton(area, componentEntity.getId(), componentLocation,
                        ComponentFace.valueOf(componentEntity.getFace()), rotation,
                        componentEntity.getCorrespondingComponentId());
                break;
            case CUBE_PRESSURE_PLATE:
                component = new CubePressurePlate(area, componentEntity.getId(), componentLocation,
                        componentEntity.isActivableByPlayers());
                break;
            // Unhandled types leave component null, which becomes an empty Optional.
            default:
                // Handle unsupported component types
                break;
        }

        // Deserialize scheduled actions if the component is not null and the entity has some saved scheduled actions
        if (component != null && !componentEntity.getScheduledActions().isEmpty()) {
            for (ScheduledActionEntity scheduledActionEntity : componentEntity.getScheduledActions()) {
                component.getScheduledActions().add(ScheduledActionMapper.toScheduledAction(scheduledActionEntity, component));
            }
        }
        // Restore activable component targeting and detection filter timers on the freshly created component
        if (component instanceof IDetectionComponent detectionComponent) {
            detectionComponent.setTargetActivableComponentId(componentEntity.getTargetActivableComponentId());
            detectionComponent.setTargetActivableInverted(componentEntity.isTargetActivableInverted());
            detectionComponent.setMinStateHoldTicks(componentEntity.getMinStateHoldTicks());
            detectionComponent.setMinConditionMetTicks(componentEntity.getMinConditionMetTicks());
        }
        // The result is empty for unhandled types and for music blocks while the song module is
        // unavailable.
        return Optional.ofNullable(component);
    }
}
