package eu.jaltano.area.controller;

import eu.jaltano.area.Area;
import eu.jaltano.area.exception.ComponentAlreadyInsideAreaException;
import eu.jaltano.area.exception.LockAndKeyChestNotSameWorldException;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.exception.NotSameAreaException;
import eu.jaltano.area.mapper.AreaMapper;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IActivableComponent;
import eu.jaltano.component.IColorableComponent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.IMaterialComponent;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.bonus.Bonus;
import eu.jaltano.component.burnableblock.BurnableBlock;
import eu.jaltano.component.concentrator.Concentrator;
import eu.jaltano.component.conditionnalwinnerblock.AppearingWinnerBlock;
import eu.jaltano.component.conditionnalwinnerblock.DisappearingWinnerBlock;
import eu.jaltano.component.conditionnalwinnerblock.WinnerBlock;
import eu.jaltano.component.common.service.ActivableComponentLoopDetectionService;
import eu.jaltano.component.cubedistributor.CubeCreationButton;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubedistributor.CubeType;
import eu.jaltano.component.cubedistributor.exception.CubeDistributorMustBeOnCeilingException;
import eu.jaltano.component.cubedistributor.exception.LocationOccupiedByCubeException;
import eu.jaltano.component.cubepressureplate.CubePressurePlate;
import eu.jaltano.component.cubepressureplate.event.PlayerTryToTogglePressurePlateActivableByPlayersEvent;
import eu.jaltano.component.cubepressureplate.exception.ComponentMustBePlacedOnFloorException;
import eu.jaltano.component.elevator.Elevator;
import eu.jaltano.component.elevator.ElevatorCallButton;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.component.emancipationgrid.event.PlayerTryToToggleEmancipationGridDeathEvent;
import eu.jaltano.component.emancipationgrid.event.PlayerTryToToggleEmancipationGridDestroyCubesEvent;
import eu.jaltano.component.emancipationgrid.event.PlayerTryToToggleEmancipationGridDestroyPortalsEvent;
import eu.jaltano.component.emancipationgrid.event.PlayerTryToToggleEmancipationGridTeleportToAreaSpawnEvent;
import eu.jaltano.component.emancipationgrid.exception.EmancipationGridAabbCoversSpawnException;
import eu.jaltano.component.emancipationgrid.exception.EmancipationGridLastCheckboxException;
import eu.jaltano.component.emancipationgrid.exception.EmancipationGridTooLargeException;
import eu.jaltano.component.event.PlayerTryToChangeMaterialEvent;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.filteringsphere.FilteringSphere;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.laserreceiver.LaserReceiver;
import eu.jaltano.component.lasersender.LaserSender;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.component.leaderboard.Leaderboard;
import eu.jaltano.component.leaderboard.LeaderboardCriteria;
import eu.jaltano.component.leaderboard.LeaderboardScope;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.lockkeychest.playerskeys.PlayersKeysRegistry;
import eu.jaltano.component.mirrorchest.MirrorChest;
import eu.jaltano.component.mirrorsupport.MirrorSupport;
import eu.jaltano.component.musicblock.MusicBlock;
import eu.jaltano.component.prism.Prism;
import eu.jaltano.component.redstonesensor.RedstoneSensor;
import eu.jaltano.component.reflectingsphere.ReflectingSphere;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.permission.Permission;
import eu.jaltano.permission.event.ABeforeActionPermissionEvent;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.songs.ISongModule;
import eu.jaltano.songs.SongModuleProvider;
import eu.jaltano.songs.internal.exception.SongNotFoundException;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Controller of the component editing tools (the component shortcut bars and menus).
 *
 * <p>
 * Every action checks the edit permission and that the component is still in its area, fires the
 * cancellable PlayerTryTo* event when the action has one, then changes the component through its
 * own methods, which redraw and store it. Refused actions are told to the player.
 */
public final class ComponentController {

    /**
     * Largest elevator platform taken from a click.
     */
    private static final int MAX_ELEVATOR_PLATFORM_BLOCKS = 256;
    /**
     * The four sides of a block within one layer, used for the elevator platform walk.
     */
    private static final List<BlockFace> HORIZONTAL_FACES = List.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);

    private ComponentController() {
    }

    // ─── Colour and mirrors ─────────────────────────────────────────────

    /**
     * Moves a colourable component to its next colour.
     */
    public static void changeColor(Area area, IColorableComponent component, LEPlayer player) {
        if (!canEdit(player, area, component)) {
            return;
        }
        try {
            component.changeColor();
            refresh(player);
        } catch (ColorNotSupportedException ex) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), ex);
        }
    }

    /**
     * Makes a laser receiver accept any colour, or only its own.
     */
    public static void setAnyColorAccepted(Area area, LaserReceiver receiver, LEPlayer player, boolean anyColorAccepted) {
        if (!canEdit(player, area, receiver)) {
            return;
        }
        receiver.setAnyColorAccepted(anyColorAccepted);
        refresh(player);
    }

    /**
     * Takes the mirror out of a mirror container.
     */
    public static void removeMirror(IMirrorContainer container, LEPlayer player) {
        if (!canEdit(player, container.getArea(), container)) {
            return;
        }
        // The bar changes once the mirror's animation has ended.
        container.removeMirror(true, () -> refresh(player), ActionCause.PLAYER);
    }

    /**
     * Puts a mirror of the given colour in a mirror container.
     */
    public static void placeMirror(IMirrorContainer container, LEPlayer player, LasersColor color) {
        if (!canEdit(player, container.getArea(), container)) {
            return;
        }
        try {
            // As with removal, the bar is redrawn by the callback once the mirror is placed.
            container.placeMirror(color, true, () -> refresh(player), ActionCause.PLAYER);
        } catch (ColorNotSupportedException ex) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), ex);
        }
    }

    // ─── Rotation, spheres and music ────────────────────────────────────

    /**
     * Turns a component one step and keeps the new rotation.
     */
    public static void rotate(LEPlayer player, IRotatableComponent component, RotationType rotationType) {
        if (!canEdit(player, component.getArea(), component)) {
            return;
        }
        component.rotate(rotationType, true, ActionCause.PLAYER);
        refresh(player);
    }

    /**
     * Makes a gravitational sphere one step stronger or weaker.
     */
    public static void modifySize(LEPlayer player, GravitationalSphere sphere, boolean increase) {
        if (!canEdit(player, sphere.getArea(), sphere)) {
            return;
        }
        sphere.setGravityStrength(sphere.getGravityStrength() + (increase ? 1 : -1), true, ActionCause.PLAYER);
        refresh(player);
    }

    /**
     * Switches a gravitational sphere between attraction and repulsion.
     */
    public static void changeMode(LEPlayer player, GravitationalSphere sphere) {
        if (!canEdit(player, sphere.getArea(), sphere)) {
            return;
        }
        sphere.setGravitationalSphereMode(sphere.getGravitationalSphereMode().next());
        // Sent after the switch, so the message names the new mode.
        TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), sphere.getGravitationalSphereMode().getMessageCode());
        refresh(player);
    }

    /**
     * Switches a mirror support to its next mode.
     */
    public static void changeMirrorSupportMode(LEPlayer player, MirrorSupport mirrorSupport) {
        if (!canEdit(player, mirrorSupport.getArea(), mirrorSupport)) {
            return;
        }
        mirrorSupport.setMirrorSupportMode(mirrorSupport.getMirrorSupportMode().next());
        refresh(player);
    }

    /**
     * Selects the next song of the songs folder for a music block and previews it to the player.
     */
    public static void nextSong(LEPlayer player, MusicBlock musicBlock) {
        changeSong(player, musicBlock, true);
    }

    /**
     * Selects the previous song of the songs folder for a music block and previews it to the player.
     */
    public static void prevSong(LEPlayer player, MusicBlock musicBlock) {
        changeSong(player, musicBlock, false);
    }

    /**
     * Switches whether a music block plays its song again when it ends.
     */
    public static void toogleLoop(LEPlayer player, MusicBlock musicBlock) {
        if (!canEdit(player, musicBlock.getArea(), musicBlock)) {
            return;
        }
        musicBlock.setLoop(!musicBlock.isLoop());
        refresh(player);
    }

    /**
     * Switches whether a music block's song stops when the player leaves the area.
     */
    public static void toogleStopOnExit(LEPlayer player, MusicBlock musicBlock) {
        if (!canEdit(player, musicBlock.getArea(), musicBlock)) {
            return;
        }
        musicBlock.setStopOnExit(!musicBlock.isStopOnExit());
        refresh(player);
    }

    private static void changeSong(LEPlayer player, MusicBlock musicBlock, boolean next) {
        if (!canEdit(player, musicBlock.getArea(), musicBlock)) {
            return;
        }
        Optional<ISongModule> oSongModule = SongModuleProvider.getInstance().getSongModule();
        // Without a song module the action ends silently.
        if (oSongModule.isEmpty()) {
            return;
        }
        ISongModule songModule = oSongModule.get();
        try {
            int newIndex;
            // The inner catch covers only a current song that can no longer be found. A failure on
            // the new index goes to the outer catch and is shown to the player.
            try {
                int index = songModule.getIndex(musicBlock.getSongFileName());
                newIndex = next ? songModule.getNextIndex(index) : songModule.getPrevIndex(index);
            } catch (SongNotFoundException ex) {
                // The current song is gone from the folder: start again from the first one.
                newIndex = 0;
            }
            musicBlock.setSongFileName(songModule.getSongFileName(newIndex));
            songModule.showScoreboard(newIndex, player.getBukkitPlayer());
            refresh(player);
        } catch (SongNotFoundException ex) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), ex);
        }
    }

    // ─── Detection: mode, range, target and durations ───────────────────

    /**
     * Switches a detection component to the next mode it can use.
     */
    public static void changeMode(LEPlayer player, IDetectionComponent component) {
        if (!canEdit(player, component.getArea(), component)) {
            return;
        }
        List<DetectionMode> modes = getAvailableModes(component);
        int index = modes.indexOf(component.getDetectionMode());
        // A mode that is not in the list gives index -1, so the cycle restarts at the first
        // available mode.
        applyMode(component, modes.get((index + 1) % modes.size()));
        refresh(player);
    }

    /**
     * Switches a detection component to the given mode, if it can use it.
     */
    public static void changeMode(LEPlayer player, IDetectionComponent component, DetectionMode mode) {
        if (!canEdit(player, component.getArea(), component) || !getAvailableModes(component).contains(mode)) {
            return;
        }
        applyMode(component, mode);
        refresh(player);
    }

    /**
     * The modes a detection component can use, in menu order: never the area ones, and the
     * always-on and redstone modes only for laser senders and solidifiers.
     */
    private static List<DetectionMode> getAvailableModes(IDetectionComponent component) {
        boolean senderModes = component instanceof LaserSender || component instanceof LaserSolidifier;
        return Arrays.stream(DetectionMode.values())
                .filter(mode -> !mode.isSpecificToAreas())
                .filter(mode -> senderModes || !mode.isSpecificToLaserSender())
                .toList();
    }

    /**
     * Sets the mode, then brings the range within the new mode's limit when it counts something.
     */
    private static void applyMode(IDetectionComponent component, DetectionMode mode) {
        component.changeMode(mode);
        if (!mode.isRangeModificationCompatible()) {
            return;
        }
        int maxRangeValue = mode.getMaxRangeValue();
        // An unbounded maximum stays unbounded under every mode. Only a finite maximum and the
        // minimum are pulled down to the new limit, so min <= max still holds after both are
        // clamped.
        if (component.getMax() != Integer.MAX_VALUE && component.getMax() > maxRangeValue) {
            component.setMax(maxRangeValue);
        }
        if (component.getMin() > maxRangeValue) {
            component.setMin(maxRangeValue);
        }
    }

    /**
     * Raises the minimum of a detection component's range by one.
     */
    public static void increaseMin(LEPlayer player, IDetectionComponent component) {
        updateRange(player, component, 1, true);
    }

    /**
     * Lowers the minimum of a detection component's range by one.
     */
    public static void decreaseMin(LEPlayer player, IDetectionComponent component) {
        updateRange(player, component, -1, true);
    }

    /**
     * Raises the maximum of a detection component's range by one.
     */
    public static void increaseMax(LEPlayer player, IDetectionComponent component) {
        updateRange(player, component, 1, false);
    }

    /**
     * Lowers the maximum of a detection component's range by one.
     */
    public static void decreaseMax(LEPlayer player, IDetectionComponent component) {
        updateRange(player, component, -1, false);
    }

    /**
     * Raises the minimum of a detection component's range by ten.
     */
    public static void increaseMinBy10(LEPlayer player, IDetectionComponent component) {
        updateRange(player, component, 10, true);
    }

    /**
     * Lowers the minimum of a detection component's range by ten.
     */
    public static void decreaseMinBy10(LEPlayer player, IDetectionComponent component) {
        updateRange(player, component, -10, true);
    }

    /**
     * Raises the maximum of a detection component's range by ten.
     */
    public static void increaseMaxBy10(LEPlayer player, IDetectionComponent component) {
        updateRange(player, component, 10, false);
    }

    /**
     * Lowers the maximum of a detection component's range by ten.
     */
    public static void decreaseMaxBy10(LEPlayer player, IDetectionComponent component) {
        updateRange(player, component, -10, false);
    }

    /**
     * Moves one bound of the range, as the area victory range moves: the minimum stays within 0 and
     * the mode's limit; the maximum becomes unbounded (the largest int) when raised past the
     * limit; the other bound follows so that min never exceeds max.
     */
    private static void updateRange(LEPlayer player, IDetectionComponent component, int diff, boolean isMin) {
        if (!canEdit(player, component.getArea(), component)) {
            return;
        }
        int maxRangeValue = component.getDetectionMode().getMaxRangeValue();
        int oldMin = component.getMin();
        int oldMax = component.getMax();
        int newMin = oldMin;
        int newMax = oldMax;
        if (isMin) {
            // The minimum stays within 0 and the limit. With a limit of 10, 8 + 10 gives 10 and 3
            // - 10 gives 0.
            newMin = Math.max(0, Math.min(maxRangeValue, oldMin + diff));
        } else if (oldMax == Integer.MAX_VALUE) {
            if (diff > 0) {
                return;
            }
            // Lowering from unbounded lands on the limit and then moves by diff - 1. With a limit
            // of 10, -1 gives 10 and -10 gives 1. It never goes below the current minimum.
            newMax = Math.max(oldMin, maxRangeValue + diff + 1);
        } else if (diff > 0 && oldMax + diff > maxRangeValue) {
            newMax = Integer.MAX_VALUE;
        } else {
            newMax = Math.max(0, Math.min(maxRangeValue, oldMax + diff));
        }
        // An unbounded maximum is never below a minimum. Otherwise the bound that was not moved
        // gives way: raising min to 7 over a max of 5 makes max 7, and lowering max to 2 under a
        // min of 4 makes min 2.
        if (newMax != Integer.MAX_VALUE && newMax < newMin) {
            if (isMin) {
                newMax = newMin;
            } else {
                newMin = newMax;
            }
        }
        // Each bound is written only when it changed, so an unchanged bound never reaches its
        // setter.
        if (newMax != oldMax) {
            component.setMax(newMax);
        }
        if (newMin != oldMin) {
            component.setMin(newMin);
        }
        refresh(player);
    }

    /**
     * Switches whether a detection component follows its target's state or the opposite.
     */
    public static void toggleTargetActivableInverted(LEPlayer player, IDetectionComponent component) {
        if (!canEdit(player, component.getArea(), component)) {
            return;
        }
        component.setTargetActivableInverted(!component.isTargetActivableInverted());
        refresh(player);
    }

    /**
     * Teleports the player next to the component a detection component follows.
     */
    public static void teleportToTargetActivableComponent(LEPlayer player, IDetectionComponent component) {
        if (!canEdit(player, component.getArea(), component)) {
            return;
        }
        IComponent target = component.getArea().getComponent(component.getTargetActivableComponentId());
        if (target != null) {
            player.teleportToNearestSafeLocation(target.getComponentLocation());
        }
    }

    /**
     * Makes a detection component (or, with a null component, the area's victory) follow the given
     * activable component. A choice that would close a loop of components following each other is
     * refused.
     *
     * @param player    the editor
     * @param component the detection component, or null for the area's victory
     * @param area      the area of the detection component, or whose victory is set
     * @param target    the component to follow
     * @return true if the target was set
     */
    public static boolean setTargetActivableComponent(LEPlayer player, IDetectionComponent component, Area area, IActivableComponent target) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return false;
        }
        // Areas are compared by reference, so the target must belong to this very area object.
        if (target.getArea() != area) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new NotSameAreaException());
            return false;
        }
        // With no component, only the permission is checked, because there is no component whose
        // presence in the area could be tested. The area is saved with its victory areas.
        if (component == null) {
            area.setTargetActivableComponentId(target.getComponentId());
            AreaRepository.updateWithVictoryAreas(AreaMapper.toEntity(area));
            refresh(player);
            return true;
        }
        // A component following itself, a removed component, or a choice that closes a loop is
        // refused without a message, and the method returns false.
        if (target == component || component.isRemoved()
                || ActivableComponentLoopDetectionService.getInstance().wouldCreateLoop(component, target, area)) {
            return false;
        }
        component.setTargetActivableComponentId(target.getComponentId());
        refresh(player);
        return true;
    }

    /**
     * Changes by the given amount how many ticks a detection component's condition must stay met
     * before it activates (0 to {@value IDetectionComponent#MAX_DURATION_TICKS}).
     */
    public static void changeMinConditionMetTicks(LEPlayer player, IDetectionComponent component, int diff) {
        if (!canEdit(player, component.getArea(), component)) {
            return;
        }
        component.setMinConditionMetTicks(clampDuration(component.getMinConditionMetTicks() + diff));
        refresh(player);
    }

    /**
     * Changes by the given amount how many ticks a detection component's state must be held (0 to
     * {@value IDetectionComponent#MAX_DURATION_TICKS}).
     */
    public static void changeMinStateHoldTicks(LEPlayer player, IDetectionComponent component, int diff) {
        if (!canEdit(player, component.getArea(), component)) {
            return;
        }
        component.setMinStateHoldTicks(clampDuration(component.getMinStateHoldTicks() + diff));
        refresh(player);
    }

    /**
     * Both detection durations share the range 0 to MAX_DURATION_TICKS. For example, 5 - 20 gives
     * 0.
     */
    private static int clampDuration(int ticks) {
        return Math.max(0, Math.min(IDetectionComponent.MAX_DURATION_TICKS, ticks));
    }

    // ─── Elevators ──────────────────────────────────────────────────────

    /**
     * Adds a floor to an elevator at the player's height.
     */
    public static void elevatorCreateFloor(LEPlayer player, Elevator elevator) {
        if (!canEdit(player, elevator.getArea(), elevator)) {
            return;
        }
        try {
            elevator.createFloor(player.getBukkitPlayer().getLocation());
            refresh(player);
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), ex);
        }
    }

    /**
     * Sends an elevator's cage to one of its floors.
     */
    public static void goToFloor(LEPlayer player, Elevator elevator, int floorIndex) {
        if (!canEdit(player, elevator.getArea(), elevator)) {
            return;
        }
        elevator.goToFloor(floorIndex);
        refresh(player);
    }

    // ─── Placing components ─────────────────────────────────────────────

    /**
     * Places a new component from a face of a block. Most components go on the block in front of
     * the face, turned as the face; the winner blocks and the elevator take the clicked block
     * itself (the winner blocks capture it, the elevator's cage is its flat platform), and the
     * emancipation grid fills the opening in front of the face. Buttons and key chests are bound to
     * the given component (the elevator, the cube distributor or the lock); the others need none.
     *
     * @param componentType   the type to place
     * @param block           the block clicked
     * @param blockFace       the face of that block
     * @param player          the editor
     * @param linkedComponent the component the new one is bound to, or null
     */
    public static void addComponentFromBlockFace(ComponentType componentType, Block block, BlockFace blockFace,
                                                 LEPlayer player, IComponent linkedComponent) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        // A face with no ComponentFace gives null, and then nothing is placed.
        ComponentFace componentFace = ComponentFace.from(blockFace);
        if (componentFace == null) {
            return;
        }
        // Winner blocks and elevators use the clicked block itself. Every later check, including
        // the area lookup, the existing component and the cube, uses the chosen block.
        Block componentBlock = takesClickedBlock(componentType) ? block : block.getRelative(blockFace);
        Location location = componentBlock.getLocation();
        try {
            Area area = AreaQueryService.getInstance().findAndLoadAreaByLocation(location).orElseThrow(NoAreaFoundException::new);
            if (area.getComponentFromLocation(location) != null) {
                throw new ComponentAlreadyInsideAreaException();
            }
            if (CubeManager.getInstance().isLocationOccupiedByCube(area.getAreaId(), location)) {
                throw new LocationOccupiedByCubeException();
            }
            IComponent component = createComponent(componentType, area, componentBlock, componentFace, linkedComponent);
            // Null means the linked component does not fit the type, for example a call button
            // without an elevator. Nothing is added and nothing is said.
            if (component != null) {
                area.addComponent(component);
                refresh(player);
            }
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), ex);
        }
    }

    private static boolean takesClickedBlock(ComponentType componentType) {
        return switch (componentType) {
            case REDSTONE_WINNER_BLOCK, APPEARING_WINNER_BLOCK, DISAPPEARING_WINNER_BLOCK, ELEVATOR -> true;
            default -> false;
        };
    }

    /**
     * Builds (and stores) the new component, or returns null when the bound component does not fit
     * the type.
     */
    private static IComponent createComponent(ComponentType componentType, Area area, Block block,
                                              ComponentFace face, IComponent linkedComponent) throws AbstractLasersException {
        Location location = block.getLocation();
        return switch (componentType) {
            // A linked elevator or distributor in another area throws NotSameAreaException, which
            // reaches the player as a message.
            case CALL_BUTTON -> linkedComponent instanceof Elevator elevator
                    ? new ElevatorCallButton(checkSameArea(area, elevator), location, face, elevator) : null;
            case CUBE_CREATION_BUTTON -> linkedComponent instanceof CubeDistributor distributor
                    ? new CubeCreationButton(checkSameArea(area, distributor), location, face, distributor) : null;
            case KEY_CHEST -> {
                if (!(linkedComponent instanceof Lock lock)) {
                    yield null;
                }
                // The key chest may be in another area than its lock, but it must be in the same
                // world.
                if (!lock.getComponentLocation().getWorld().equals(location.getWorld())) {
                    throw new LockAndKeyChestNotSameWorldException();
                }
                yield new LockKeyChest(area, lock, location, face);
            }
            case CUBE_DISTRIBUTOR -> {
                // A cube distributor is only placed from a block's bottom face, so it hangs from a
                // ceiling.
                if (face != ComponentFace.DOWN) {
                    throw new CubeDistributorMustBeOnCeilingException();
                }
                yield new CubeDistributor(area, location, face);
            }
            case CUBE_PRESSURE_PLATE -> {
                // A cube pressure plate is only placed from a block's top face, so it lies on a
                // floor.
                if (face != ComponentFace.UP) {
                    throw new ComponentMustBePlacedOnFloorException();
                }
                yield new CubePressurePlate(area, location);
            }
            case LASER_SENDER -> new LaserSender(area, location, face);
            case LASER_RECEIVER -> new LaserReceiver(area, location, face);
            case MIRROR_SUPPORT -> new MirrorSupport(area, location, face);
            case MIRROR_CHEST -> new MirrorChest(area, location, face);
            case PRISM -> new Prism(area, location, face);
            case CONCENTRATOR -> new Concentrator(area, location, face);
            case REFLECTING_SPHERE -> new ReflectingSphere(area, location, face);
            case FILTERING_SPHERE -> new FilteringSphere(area, location, face);
            case ATTRACTION_REPULSION_SPHERE -> new GravitationalSphere(area, location, face);
            case BURNABLE_BLOCK -> new BurnableBlock(area, location);
            case REDSTONE_SENSOR -> new RedstoneSensor(area, location, face);
            case MUSIC_BLOCK -> new MusicBlock(area, location, face);
            case REDSTONE_WINNER_BLOCK -> new WinnerBlock(area, location);
            case APPEARING_WINNER_BLOCK -> new AppearingWinnerBlock(area, location);
            case DISAPPEARING_WINNER_BLOCK -> new DisappearingWinnerBlock(area, location);
            case LOCK -> new Lock(area, location, face);
            case BONUS -> new Bonus(area, location, face, face.getDefaultRotation(ComponentType.BONUS));
            case LEADERBOARD -> new Leaderboard(area, location);
            case LASER_SOLIDIFIER -> new LaserSolidifier(area, location, face);
            case ELEVATOR -> createElevator(area, block);
            case EMANCIPATION_GRID -> createEmancipationGrid(area, block, face);
        };
    }

    private static Area checkSameArea(Area area, IComponent linkedComponent) throws NotSameAreaException {
        if (linkedComponent.getArea() != area) {
            throw new NotSameAreaException();
        }
        return area;
    }

    /**
     * The elevator's cage is the clicked block and the blocks of the same type joined to it in its
     * horizontal layer (at most {@value #MAX_ELEVATOR_PLATFORM_BLOCKS} blocks), inside the area.
     */
    private static Elevator createElevator(Area area, Block platform) {
        Material material = platform.getType();
        Set<Block> visited = new HashSet<>();
        Deque<Block> toVisit = new ArrayDeque<>(List.of(platform));
        int minX = platform.getX();
        int maxX = platform.getX();
        int minZ = platform.getZ();
        int maxZ = platform.getZ();
        // Breadth-first walk over the platform. It stops after 256 distinct blocks even if more
        // are joined, and blocks still queued are then ignored.
        while (!toVisit.isEmpty() && visited.size() < MAX_ELEVATOR_PLATFORM_BLOCKS) {
            Block current = toVisit.poll();
            // A block can be queued twice before it is visited, because two neighbours may both
            // add it. The second poll is skipped here.
            if (!visited.add(current)) {
                continue;
            }
            minX = Math.min(minX, current.getX());
            maxX = Math.max(maxX, current.getX());
            minZ = Math.min(minZ, current.getZ());
            maxZ = Math.max(maxZ, current.getZ());
            for (BlockFace side : HORIZONTAL_FACES) {
                Block next = current.getRelative(side);
                // Only blocks of the clicked block's material, in the same layer and inside the
                // area, join the platform. The clicked block needs no area check because the area
                // was found from its location.
                if (next.getType() == material && !visited.contains(next) && area.containsLocation(next.getLocation())) {
                    toVisit.add(next);
                }
            }
        }
        // The cage is the bounding rectangle of the walked blocks, not their exact shape. An L of
        // blocks at x,z (0,0), (1,0) and (0,1) gives a cage from (0,0) to (1,1).
        World world = platform.getWorld();
        return new Elevator(area, new Location(world, minX, platform.getY(), minZ), new Location(world, maxX, platform.getY(), maxZ));
    }

    /**
     * The grid fills the opening in front of the face: from the block in front, it spans the
     * passable blocks upward and downward, and sideways along the face's axis (for a floor or
     * ceiling face, along the horizontal axis where the opening is narrower), inside the area.
     *
     * @throws EmancipationGridTooLargeException if the opening holds more blocks than the grid's
     *                                           limit
     */
    private static EmancipationGrid createEmancipationGrid(Area area, Block start, ComponentFace face)
            throws EmancipationGridTooLargeException {
        // The grid stands across the face's axis. On a floor or ceiling it runs along the narrower
        // horizontal opening, and a tie goes to east-west.
        BlockFace across = switch (face) {
            case EAST, WEST -> BlockFace.EAST;
            case NORTH, SOUTH -> BlockFace.SOUTH;
            case UP, DOWN -> openingRun(area, start, BlockFace.EAST) + openingRun(area, start, BlockFace.WEST)
                    <= openingRun(area, start, BlockFace.SOUTH) + openingRun(area, start, BlockFace.NORTH)
                    ? BlockFace.EAST : BlockFace.SOUTH;
        };
        // Back is always the negative direction (west or north), so min below holds the smaller
        // coordinates and max the larger ones.
        BlockFace back = across == BlockFace.EAST ? BlockFace.WEST : BlockFace.NORTH;
        int before = openingRun(area, start, back);
        int after = openingRun(area, start, across);
        int below = openingRun(area, start, BlockFace.DOWN);
        int above = openingRun(area, start, BlockFace.UP);
        // The start block counts once in each dimension. It is not itself tested for being
        // passable. For example, 2 blocks west, 3 east, 1 below and 2 above give 6 by 4, which is
        // 24 blocks.
        int width = before + after + 1;
        int height = below + above + 1;
        // The renderer puts 4 tiles on each block and holds at most 400 tiles.
        if (width * height > EmancipationGrid.MAX_IN_PLANE_BLOCKS) {
            throw new EmancipationGridTooLargeException(width * height, EmancipationGrid.MAX_IN_PLANE_BLOCKS);
        }
        Location min = start.getRelative(back, before).getRelative(BlockFace.DOWN, below).getLocation();
        Location max = start.getRelative(across, after).getRelative(BlockFace.UP, above).getLocation();
        return new EmancipationGrid(area, min, max);
    }

    /**
     * @return how many passable blocks of the area follow the start block in the direction,
     * counting no further than one past the grid's limit
     */
    private static int openingRun(Area area, Block start, BlockFace direction) {
        int run = 0;
        Block next = start.getRelative(direction);
        // The run can reach one past the limit and no further. Any capped run then makes width *
        // height exceed the limit, so the size check throws, while the walk still stays bounded.
        while (run <= EmancipationGrid.MAX_IN_PLANE_BLOCKS && next.isPassable() && area.containsLocation(next.getLocation())) {
            run++;
            next = next.getRelative(direction);
        }
        return run;
    }

    // ─── Laser receivers, plates and grids ──────────────────────────────

    /**
     * Switches whether a laser receiver lets the laser go on through it.
     */
    public static void toggleLetPassLaser(LEPlayer player, LaserReceiver receiver) {
        if (!canEdit(player, receiver.getArea(), receiver)) {
            return;
        }
        receiver.setLetPassLaserThrough(!receiver.isLetPassLaserThrough());
        refresh(player);
    }

    /**
     * Switches whether players (not only cubes) press a cube pressure plate.
     */
    public static void togglePressurePlateActivableByPlayers(LEPlayer player, CubePressurePlate plate) {
        // The cancellable event is fired only after the permission and area checks pass. A
        // listener can then still refuse the action before any rule below runs.
        if (!canEdit(player, plate.getArea(), plate)
                || isCancelled(new PlayerTryToTogglePressurePlateActivableByPlayersEvent(player.getBukkitPlayer(), plate))) {
            return;
        }
        plate.setActivableByPlayers(!plate.isActivableByPlayers());
        refresh(player);
    }

    /**
     * Switches whether an emancipation grid destroys the portals of the players crossing it. The
     * last checked effect cannot be unchecked.
     */
    public static void toggleEmancipationGridDestroyPortals(LEPlayer player, EmancipationGrid grid) {
        if (!canEdit(player, grid.getArea(), grid)
                || isCancelled(new PlayerTryToToggleEmancipationGridDestroyPortalsEvent(player.getBukkitPlayer(), grid))) {
            return;
        }
        // The last-effect rule only applies when unchecking. Checking an effect is never refused
        // by it.
        if (grid.isDestroyPortals() && isLastEffect(grid)) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new EmancipationGridLastCheckboxException());
            return;
        }
        grid.setDestroyPortals(!grid.isDestroyPortals());
        refresh(player);
    }

    /**
     * Switches whether an emancipation grid destroys the cubes crossing it. The last checked effect
     * cannot be unchecked.
     */
    public static void toggleEmancipationGridDestroyCubes(LEPlayer player, EmancipationGrid grid) {
        if (!canEdit(player, grid.getArea(), grid)
                || isCancelled(new PlayerTryToToggleEmancipationGridDestroyCubesEvent(player.getBukkitPlayer(), grid))) {
            return;
        }
        if (grid.isDestroyCubes() && isLastEffect(grid)) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new EmancipationGridLastCheckboxException());
            return;
        }
        grid.setDestroyCubes(!grid.isDestroyCubes());
        refresh(player);
    }

    /**
     * Switches whether an emancipation grid sends the players crossing it back to the area spawn.
     * Checking it unchecks death; it cannot be checked while the grid covers the spawn, and the
     * last checked effect cannot be unchecked.
     */
    public static void toggleEmancipationGridTeleportToAreaSpawn(LEPlayer player, EmancipationGrid grid) {
        if (!canEdit(player, grid.getArea(), grid)
                || isCancelled(new PlayerTryToToggleEmancipationGridTeleportToAreaSpawnEvent(player.getBukkitPlayer(), grid))) {
            return;
        }
        if (grid.isTeleportToAreaSpawn()) {
            if (isLastEffect(grid)) {
                TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new EmancipationGridLastCheckboxException());
                return;
            }
            grid.setTeleportToAreaSpawn(false);
            refresh(player);
            return;
        }
        // The spawn-cover check only applies when turning the effect on. Turning it off is checked
        // against the last-effect rule only.
        if (grid.aabbCoversAreaSpawn()) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(),
                    EmancipationGridAabbCoversSpawnException.onToggle("teleport_to_area_spawn"));
            return;
        }
        // Death and teleport to spawn exclude each other: checking one clears the other. This swap
        // keeps the count of checked effects the same, so it cannot leave the grid with none.
        if (grid.isDeath()) {
            grid.setDeath(false);
        }
        grid.setTeleportToAreaSpawn(true);
        refresh(player);
    }

    /**
     * Switches whether an emancipation grid kills the players crossing it. Checking it unchecks the
     * teleport to the spawn; it cannot be checked while the grid covers the spawn, and the last
     * checked effect cannot be unchecked.
     */
    public static void toggleEmancipationGridDeath(LEPlayer player, EmancipationGrid grid) {
        if (!canEdit(player, grid.getArea(), grid)
                || isCancelled(new PlayerTryToToggleEmancipationGridDeathEvent(player.getBukkitPlayer(), grid))) {
            return;
        }
        if (grid.isDeath()) {
            if (isLastEffect(grid)) {
                TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new EmancipationGridLastCheckboxException());
                return;
            }
            grid.setDeath(false);
            refresh(player);
            return;
        }
        if (grid.aabbCoversAreaSpawn()) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(),
                    EmancipationGridAabbCoversSpawnException.onToggle("death"));
            return;
        }
        if (grid.isTeleportToAreaSpawn()) {
            grid.setTeleportToAreaSpawn(false);
        }
        grid.setDeath(true);
        refresh(player);
    }

    /**
     * @return true if exactly one effect of the grid is checked
     */
    private static boolean isLastEffect(EmancipationGrid grid) {
        int checked = (grid.isDestroyCubes() ? 1 : 0) + (grid.isDestroyPortals() ? 1 : 0)
                + (grid.isDeath() ? 1 : 0) + (grid.isTeleportToAreaSpawn() ? 1 : 0);
        return checked == 1;
    }

    // ─── Leaderboards ───────────────────────────────────────────────────

    /**
     * Shows one more line on a leaderboard.
     */
    public static void increaseLeaderboardLines(LEPlayer player, Leaderboard leaderboard) {
        if (!canEdit(player, leaderboard.getArea(), leaderboard)) {
            return;
        }
        leaderboard.setNbLines(leaderboard.getNbLines() + 1);
        refresh(player);
    }

    /**
     * Shows one line less on a leaderboard.
     */
    public static void decreaseLeaderboardLines(LEPlayer player, Leaderboard leaderboard) {
        if (!canEdit(player, leaderboard.getArea(), leaderboard)) {
            return;
        }
        leaderboard.setNbLines(leaderboard.getNbLines() - 1);
        refresh(player);
    }

    /**
     * Makes a leaderboard rank the players of one area.
     */
    public static void setLeaderboardTargetArea(LEPlayer player, Leaderboard leaderboard, int targetAreaId) {
        if (!canEdit(player, leaderboard.getArea(), leaderboard)) {
            return;
        }
        // A target area only has a meaning in the AREA scope, so choosing one switches the scope.
        if (leaderboard.getScope() != LeaderboardScope.AREA) {
            leaderboard.setScope(LeaderboardScope.AREA);
        }
        leaderboard.setTargetAreaId(targetAreaId);
        refresh(player);
    }

    /**
     * Switches a leaderboard between ranking all areas and ranking its target area; the criterion
     * goes back to the new scope's default when it does not fit it.
     */
    public static void toggleLeaderboardScope(LEPlayer player, Leaderboard leaderboard) {
        if (!canEdit(player, leaderboard.getArea(), leaderboard)) {
            return;
        }
        leaderboard.setScope(leaderboard.getScope() == LeaderboardScope.GLOBAL ? LeaderboardScope.AREA : LeaderboardScope.GLOBAL);
        refresh(player);
    }

    /**
     * Moves a leaderboard to the next criterion of its scope.
     */
    public static void nextLeaderboardCriteria(LEPlayer player, Leaderboard leaderboard) {
        if (!canEdit(player, leaderboard.getArea(), leaderboard)) {
            return;
        }
        List<LeaderboardCriteria> criteria = Arrays.stream(LeaderboardCriteria.values())
                .filter(candidate -> candidate.getScope() == leaderboard.getScope())
                .toList();
        int index = criteria.indexOf(leaderboard.getCriteria());
        // A criterion that does not belong to the current scope gives index -1, so the first
        // criterion of the scope is chosen.
        leaderboard.setCriteria(criteria.get((index + 1) % criteria.size()));
        refresh(player);
    }

    // ─── Laser solidifiers ──────────────────────────────────────────────

    /**
     * Adds a laser sender, concentrator or cube distributor of the solidifier's area to its target
     * senders, or removes it if it is one already.
     */
    public static void toggleSolidifierTargetSender(LEPlayer player, LaserSolidifier solidifier, IComponent sender) {
        if (!canEdit(player, solidifier.getArea(), solidifier)) {
            return;
        }
        if (sender.getArea() != solidifier.getArea()) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new NotSameAreaException());
            return;
        }
        // Any other component type is ignored without a message.
        if (sender.getComponentType() != ComponentType.LASER_SENDER
                && sender.getComponentType() != ComponentType.CONCENTRATOR
                && sender.getComponentType() != ComponentType.CUBE_DISTRIBUTOR) {
            return;
        }
        // One call adds or removes, depending on whether the id is already a target sender.
        if (solidifier.getTargetSenderIds().contains(sender.getComponentId())) {
            solidifier.removeTargetSender(sender.getComponentId());
        } else {
            solidifier.addTargetSender(sender.getComponentId());
        }
        refresh(player);
    }

    /**
     * Removes a target sender of a solidifier.
     */
    public static void removeSolidifierTargetSender(LEPlayer player, LaserSolidifier solidifier, int senderId) {
        if (!canEdit(player, solidifier.getArea(), solidifier)) {
            return;
        }
        solidifier.removeTargetSender(senderId);
        refresh(player);
    }

    /**
     * Teleports the player next to a target sender of a solidifier.
     */
    public static void teleportToSolidifierTargetSender(LEPlayer player, LaserSolidifier solidifier, int senderId) {
        if (!canEdit(player, solidifier.getArea(), solidifier)) {
            return;
        }
        IComponent sender = solidifier.getArea().getComponent(senderId);
        if (sender != null) {
            player.teleportToNearestSafeLocation(sender.getComponentLocation());
        }
    }

    // ─── Mirror chests ──────────────────────────────────────────────────

    /**
     * Switches whether a mirror chest gives the portal gun. A chest left with nothing to give is
     * refused.
     */
    public static void toggleMirrorChestPortalGun(MirrorChest mirrorChest, LEPlayer player) {
        if (!canEdit(player, mirrorChest.getArea(), mirrorChest)) {
            return;
        }
        // A false result means the chest would be left with nothing to give. The player is told,
        // but the menu is still redrawn so it shows the real state.
        if (!mirrorChest.setPortalGunEnabled(!mirrorChest.isPortalGunEnabled())) {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.mirror_chest_empty");
        }
        refresh(player);
    }

    /**
     * Adds one mirror of a colour to a mirror chest.
     */
    public static void increaseMirrorChestColorQuantity(MirrorChest mirrorChest, LasersColor color, LEPlayer player) {
        if (!canEdit(player, mirrorChest.getArea(), mirrorChest)) {
            return;
        }
        mirrorChest.setQuantity(color, mirrorChest.getQuantity(color) + 1);
        refresh(player);
    }

    /**
     * Takes one mirror of a colour out of a mirror chest. A chest left with nothing to give is
     * refused.
     */
    public static void decreaseMirrorChestColorQuantity(MirrorChest mirrorChest, LasersColor color, LEPlayer player) {
        if (!canEdit(player, mirrorChest.getArea(), mirrorChest)) {
            return;
        }
        int quantity = mirrorChest.getQuantity(color);
        // At 0 nothing is lowered. A refused lowering sends the same message as the portal gun
        // toggle.
        if (quantity > 0 && !mirrorChest.setQuantity(color, quantity - 1)) {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.mirror_chest_empty");
        }
        refresh(player);
    }

    // ─── Cube distributors, key chests and materials ────────────────────

    /**
     * Makes a cube distributor dispense another kind of cube.
     */
    public static void changeCubeType(LEPlayer player, CubeDistributor distributor, CubeType cubeType) {
        if (!canEdit(player, distributor.getArea(), distributor) || distributor.getCubeType() == cubeType) {
            return;
        }
        distributor.setCubeType(cubeType);
        refresh(player);
    }

    /**
     * Moves the colour of the laser that a distributor's cubes send to the next one (black, which
     * sends nothing, is skipped).
     */
    public static void changeCubeColor(LEPlayer player, CubeDistributor distributor) {
        if (!canEdit(player, distributor.getArea(), distributor)) {
            return;
        }
        LasersColor[] colors = LasersColor.values();
        LasersColor next = distributor.getCubeColor();
        // The do-while always moves at least one step and wraps past the last colour. It skips
        // BLACK even when the distributor is currently set to it.
        do {
            next = colors[(next.ordinal() + 1) % colors.length];
        } while (next == LasersColor.BLACK);
        distributor.setCubeColor(next);
        refresh(player);
    }

    /**
     * Gives a key chest another key number (colour). It is a new key: the players who had found it
     * must find it again.
     */
    public static void changeKeyNumber(LEPlayer player, LockKeyChest keyChest, int keyNumber) {
        // The same key number is ignored, so the chest is not taken out of and put back into the
        // registry.
        if (!canEdit(player, keyChest.getArea(), keyChest) || keyChest.getKeyNumber() == keyNumber) {
            return;
        }
        // The number is part of the key chest's hash, so it leaves the registry's sets while it
        // changes.
        PlayersKeysRegistry registry = PlayersKeysRegistry.getInstance();
        registry.removeKeyChestFromLock(keyChest.getLockId(), keyChest);
        keyChest.setKeyNumber(keyNumber);
        registry.addKeyChestToLock(keyChest.getLockId(), keyChest);
        refresh(player);
    }

    /**
     * Gives a material component another material.
     */
    public static void changeMaterial(LEPlayer player, IMaterialComponent component, Material material) {
        if (!canEdit(player, component.getArea(), component)
                || isCancelled(new PlayerTryToChangeMaterialEvent(player.getBukkitPlayer(), component, material))) {
            return;
        }
        component.setMaterial(material);
        refresh(player);
    }

    // ─── Helpers ────────────────────────────────────────────────────────

    /**
     * @return true if the player may edit and the component is still in the given area
     */
    private static boolean canEdit(LEPlayer player, Area area, IComponent component) {
        // The permission is checked first, so its message is sent even for a component that is
        // gone. A component removed from its area makes every edit a silent no-op.
        return Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer()) && area.getComponents().contains(component);
    }

    /**
     * Shows the player's shortcut bar and menu again after the component changed.
     */
    private static void refresh(LEPlayer player) {
        player.getInventoryManager().updateInventories();
    }

    /**
     * Fires a before-action event and tells whether a listener refused the action.
     */
    private static boolean isCancelled(ABeforeActionPermissionEvent event) {
        // Bukkit runs the listeners inside callEvent, so the cancelled flag is final when it is
        // read.
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
