/*
 * Turns what a player is looking at (a component, a glass or mirror block material, or a laser
 * particle) into ComponentInfoTargetData with every text already translated for that player.
 * Components get a colour only when they are colourable, plus a list of extra lines built from
 * their current state; block materials and lasers get an empty extra list. All lookups go through
 * tr, and colour names go through resolveColorName, which returns null for a null colour, so
 * callers need no separate null check.
 */
package eu.jaltano.componentinfo;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.common.util.BlockUtils;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IColorableComponent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.ILightComponent;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.burnableblock.BurnableBlock;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.component.cubedistributor.form.CubeForms;
import eu.jaltano.component.cubepressureplate.CubePressurePlate;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.laserreceiver.LaserReceiver;
import eu.jaltano.component.mirrorchest.MirrorChest;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class ComponentInfoTargetMapper {

    private static final String COLOR_PREFIX = "componentinfo.color.";
    private static final String LASER_TITLE_CODE = "componentinfo.laser.title";
    private static final String LASER_USAGE_CODE = "componentinfo.laser.usage";
    private static final String GLASS_TITLE_CODE = "componentinfo.block.stained_glass.title";
    private static final String GLASS_USAGE_CODE = "componentinfo.block.stained_glass.usage";
    private static final String GLASS_PANE_TITLE_CODE = "componentinfo.block.stained_glass_pane.title";
    private static final String GLASS_PANE_USAGE_CODE = "componentinfo.block.stained_glass_pane.usage";
    private static final String MIRROR_BLOCK_TITLE_CODE = "componentinfo.block.mirror_block.title";
    private static final String MIRROR_BLOCK_USAGE_CODE = "componentinfo.block.mirror_block.usage";

    private ComponentInfoTargetMapper() {
    }

    /**
     * Title and usage come from the component type's codes. Colour and colour name stay null for
     * components that are not colourable, and also for colourable ones when resolveEffectiveColor
     * finds no colour to show.
     */
    public static ComponentInfoTargetData fromComponent(IComponent component, Location hitLocation, Player player) {
        String title = tr(player, component.getComponentType().getTitleCode());
        String usage = tr(player, component.getComponentType().getUsageCode());
        LasersColor color = null;
        String colorName = null;

        if (component instanceof IColorableComponent colorable) {
            color = resolveEffectiveColor(colorable);
            colorName = resolveColorName(color, player);
        }

        return new ComponentInfoTargetData(ComponentInfoTargetData.TargetType.COMPONENT,
                hitLocation,
                color,
                colorName,
                title,
                usage,
                buildAdditionalInformation(component, player));
    }

    /**
     * Returns empty for materials other than glass blocks, glass panes and mirror blocks; the
     * checks run in that order, and the first match picks the title and usage keys.
     */
    public static Optional<ComponentInfoTargetData> fromMaterial(Material material, Location hitLocation, Player player) {
        String titleCode;
        String usageCode;

        if (BlockUtils.isGlassBlock(material)) {
            titleCode = GLASS_TITLE_CODE;
            usageCode = GLASS_USAGE_CODE;
        } else if (BlockUtils.isGlassPane(material)) {
            titleCode = GLASS_PANE_TITLE_CODE;
            usageCode = GLASS_PANE_USAGE_CODE;
        } else if (BlockUtils.isMirrorBlock(material)) {
            titleCode = MIRROR_BLOCK_TITLE_CODE;
            usageCode = MIRROR_BLOCK_USAGE_CODE;
        } else {
            return Optional.empty();
        }

        // When the material yields no dye colour, both the colour and the colour name stay null.
        DyeColor dyeColor = BlockUtils.getDyeColorFromMaterial(material);
        LasersColor color = dyeColor != null ? LasersColor.fromDyeColor(dyeColor) : null;
        String colorName = color != null ? resolveColorName(color, player) : null;

        return Optional.of(new ComponentInfoTargetData(ComponentInfoTargetData.TargetType.BLOCK_COMPONENT,
                hitLocation,
                color,
                colorName,
                tr(player, titleCode),
                tr(player, usageCode),
                new ArrayList<>()));
    }

    /**
     * Uses the particle's own colour; the location is cloned because a Bukkit Location is mutable,
     * so later changes to either object do not reach the other.
     */
    public static ComponentInfoTargetData fromLaser(LaserParticle particle, Player player) {
        LasersColor color = particle.getColor();

        return new ComponentInfoTargetData(ComponentInfoTargetData.TargetType.LASER,
                particle.getLocation().clone(),
                color,
                resolveColorName(color, player),
                tr(player, LASER_TITLE_CODE),
                tr(player, LASER_USAGE_CODE),
                new ArrayList<>());
    }

    /**
     * Null means no colour should be shown: a mirror container without a mirror, a receiver that
     * accepts any colour, or a burnable block that has melted. The first matching type check
     * decides, so a mirror container never reaches the receiver or burnable checks. Any other
     * colourable component reports its current colour.
     */
    private static LasersColor resolveEffectiveColor(IColorableComponent colorable) {
        if (colorable instanceof IMirrorContainer mirrorContainer) {
            return mirrorContainer.hasMirrorCurrent() ? mirrorContainer.getColorCurrent() : null;
        }

        if (colorable instanceof LaserReceiver receiver) {
            return receiver.isAnyColorAccepted() ? null : receiver.getColorCurrent();
        }

        if (colorable instanceof BurnableBlock burnableBlock) {
            return burnableBlock.isMelted() ? null : burnableBlock.getColorCurrent();
        }

        return colorable.getColorCurrent();
    }

    /**
     * Builds the extra lines from live component state; sections are checked in a fixed order, and
     * their lines appear in that order.
     */
    private static List<String> buildAdditionalInformation(IComponent component, Player player) {
        List<String> info = new ArrayList<>();

        // Pressure plates and laser receivers return right after their own lines, so no later
        // section adds anything for them, even if they also match those types.
        if (component instanceof CubePressurePlate plate) {
            String stateKey = plate.isActivated() ? "messages.activated" : "messages.deactivated";
            info.add(tr(player, "componentinfo.additional.state", tr(player, stateKey)));
            info.add(tr(player, plate.isActivableByPlayers()
                    ? "componentinfo.additional.cube_pressure_plate_activable_by_players_enabled"
                    : "componentinfo.additional.cube_pressure_plate_activable_by_players_disabled"));
            return info;
        }

        if (component instanceof LaserReceiver receiver) {
            String stateKey = receiver.isActivated() ? "messages.activated" : "messages.deactivated";
            info.add(tr(player, "componentinfo.additional.state", tr(player, stateKey)));
            info.add(tr(player, receiver.isAnyColorAccepted()
                    ? "componentinfo.additional.any_color"
                    : "componentinfo.additional.specific_color"));
            info.add(tr(player, receiver.isLetPassLaserThrough()
                    ? "componentinfo.additional.laser_passes_through"
                    : "componentinfo.additional.laser_blocked"));
            return info;
        }

        // Detection components do not return early, so the mirror, light and later sections can
        // still append lines after these.
        if (component instanceof IDetectionComponent detection) {
            String stateKey = detection.isActivated() ? "messages.activated" : "messages.deactivated";
            info.add(tr(player, "componentinfo.additional.state", tr(player, stateKey)));
            info.add(tr(player, "componentinfo.additional.detection_mode", tr(player, detection.getDetectionMode().getMessageCode())));

            // A min-max range is listed only for modes other than the three excluded here. A max
            // of Integer.MAX_VALUE is shown with the infinity text, so min 2 and max MAX_VALUE
            // render as 2 and that translation.
            if (detection.getDetectionMode() != DetectionMode.PERMANENTLY_ENABLED &&
                    detection.getDetectionMode() != DetectionMode.DETECTION_REDSTONE &&
                    detection.getDetectionMode() != DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
                String maxStr = detection.getMax() == Integer.MAX_VALUE
                        ? tr(player, "componentinfo.additional.range_infinity")
                        : String.valueOf(detection.getMax());
                info.add(tr(player, "componentinfo.additional.range", String.valueOf(detection.getMin()), maxStr));
            }

            if (detection.getDetectionMode() == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
                int targetId = detection.getTargetActivableComponentId();
                // -1 marks a detection with no target component set; only a configured target gets
                // the condition line.
                if (targetId == -1) {
                    info.add(tr(player, "componentinfo.additional.activable_target_not_configured"));
                } else {
                    // Finds the target by a linear scan of the area's components; if none matches,
                    // the id is still reported with the missing-target text.
                    Optional<IComponent> targetOpt = detection.getArea().getComponents().stream()
                            .filter(c -> c.getComponentId() == targetId)
                            .findFirst();

                    if (targetOpt.isPresent()) {
                        IComponent target = targetOpt.get();
                        String typeName = tr(player, target.getComponentType().getTitleCode());
                        info.add(tr(player, "componentinfo.additional.activable_target", String.valueOf(targetId), typeName));
                    } else {
                        info.add(tr(player, "componentinfo.additional.activable_target_missing", String.valueOf(targetId)));
                    }

                    String conditionKey = detection.isTargetActivableInverted()
                            ? "componentinfo.additional.activable_condition_inverted"
                            : "componentinfo.additional.activable_condition_normal";
                    info.add(tr(player, conditionKey));
                }
            }
        }

        if (component instanceof IMirrorContainer mirrorContainer) {
            info.add(tr(player, mirrorContainer.hasMirrorCurrent()
                    ? "componentinfo.additional.mirror_present"
                    : "componentinfo.additional.mirror_absent"));
        }

        if (component instanceof MirrorChest mirrorChest) {
            // Adds one line per colour entry with its count, in the map's iteration order.
            for (Map.Entry<LasersColor, Integer> entry : mirrorChest.getContent().entrySet()) {
                String colorName = resolveColorName(entry.getKey(), player);
                info.add(tr(player, "componentinfo.additional.mirror_chest_color_entry", colorName, String.valueOf(entry.getValue())));
            }
            if (mirrorChest.isPortalGunEnabled()) {
                info.add(tr(player, "componentinfo.additional.mirror_chest_portal_gun"));
            }
        }

        if (component instanceof ILightComponent lightComponent) {
            info.add(tr(player, "componentinfo.additional.light_level", String.valueOf(lightComponent.getLightLevel())));
        }

        if (component instanceof BurnableBlock burnableBlock) {
            // Melted takes precedence over melting, so at most one of the two lines is added.
            if (burnableBlock.isMelted()) {
                info.add(tr(player, "componentinfo.additional.melted"));
            } else if (burnableBlock.isMelting()) {
                info.add(tr(player, "componentinfo.additional.melting"));
            }
        }

        if (component instanceof GravitationalSphere sphere) {
            info.add(tr(player, "componentinfo.additional.gravitational_mode",
                    tr(player, sphere.getGravitationalSphereMode().getMessageCode())));
        }

        if (component instanceof CubeDistributor distributor) {
            info.add(tr(player, "componentinfo.additional.cube_form",
                    tr(player, distributor.getCubeType().getMessageCode())));

            // The colour line is added only for cube forms that use a colour.
            if (CubeForms.of(distributor.getCubeType()).usesColour()) {
                info.add(tr(player, "componentinfo.additional.cube_colour",
                        resolveColorName(distributor.getCubeColor(), player)));
            }
        }

        return info;
    }

    /**
     * Passes the player, the code and any parameters unchanged to TranslationUtils.
     */
    private static String tr(Player player, String code, Object... params) {
        return TranslationUtils.getTranslation(player, code, params);
    }

    /**
     * A null colour gives a null name. Otherwise the key is COLOR_PREFIX plus the lowercased enum
     * name, so a constant named BLUE would use componentinfo.color.blue.
     */
    private static String resolveColorName(LasersColor color, Player player) {
        if (color == null) {
            return null;
        }
        return tr(player, COLOR_PREFIX + color.name().toLowerCase());
    }
}
