package eu.jaltano.multilevelrace.layout;

import eu.jaltano.common.message.TranslationUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.command.CommandSender;

/**
 * Formats a {@link FootprintValidationResult.Conflict} into a single
 * Adventure {@link Component} ready to be shown to a
 * {@code CommandSender}. Every coordinate is emitted as a
 * clickable {@link ClickEvent} that executes the vanilla Minecraft
 * command {@code /minecraft:tp <x> <y> <z>} when the player clicks it.
 *
 * For the Race zone itself, the <b>min</b> (x1,y1,z1) and <b>max</b>
 * (x2,y2,z2) corners each have their own clickable label ; for every
 * conflict, the click teleports to the <b>centre</b> of the colliding
 * footprint.
 */
public final class FootprintConflictFormatter {

    private FootprintConflictFormatter() {
        // static utility
    }

    public static Component format(
            CommandSender viewer,
            String buildName,
            FootprintValidationResult.Conflict conflict) {
        Footprint race = conflict.raceFootprint();
        Component result = Component.text(
                TranslationUtils.getTranslation(viewer, "race.footprint_conflict.header", buildName));

        result = result.appendNewline().append(Component.text(
                TranslationUtils.getTranslation(viewer, "race.footprint_conflict.race_corners_label")));
        result = result.appendNewline().append(clickableLine(viewer,
                "race.footprint_conflict.corner_min",
                race.x1(), race.y1(), race.z1(),
                race.x1(), race.y1(), race.z1()));
        result = result.appendNewline().append(clickableLine(viewer,
                "race.footprint_conflict.corner_max",
                race.x2(), race.y2(), race.z2(),
                race.x2(), race.y2(), race.z2()));

        result = result.appendNewline().append(Component.text(
                TranslationUtils.getTranslation(viewer, "race.footprint_conflict.conflicts_count",
                        conflict.conflicts().size())));
        for (FootprintConflict c : conflict.conflicts()) {
            // Integer division truncates toward zero, e.g. x1=-3, x2=0 gives -1, so the centre can
            // be off by one block.
            int cx = (c.colliding().x1() + c.colliding().x2()) / 2;
            int cy = (c.colliding().y1() + c.colliding().y2()) / 2;
            int cz = (c.colliding().z1() + c.colliding().z2()) / 2;
            // The switch has no default, so a new ConflictKind must be given a message key here.
            String code = switch (c.kind()) {
                case EXISTING_AREA -> "race.footprint_conflict.entry_area";
                case OTHER_BUILD -> "race.footprint_conflict.entry_build";
                case SELF_OVERLAP -> "race.footprint_conflict.entry_self";
            };
            Component line;
            // Argument lists differ: self-overlap messages take six coordinates, the others take
            // the identifier followed by six coordinates. Translations must match these positions.
            if (c.kind() == ConflictKind.SELF_OVERLAP) {
                // SELF_OVERLAP has no useful identifier, so it is left
                // out of the message arguments.
                line = Component.text(TranslationUtils.getTranslation(viewer, code,
                        c.colliding().x1(), c.colliding().y1(), c.colliding().z1(),
                        c.colliding().x2(), c.colliding().y2(), c.colliding().z2()));
            } else {
                line = Component.text(TranslationUtils.getTranslation(viewer, code,
                        c.identifier(),
                        c.colliding().x1(), c.colliding().y1(), c.colliding().z1(),
                        c.colliding().x2(), c.colliding().y2(), c.colliding().z2()));
            }
            // Teleport targets the centre, while the text shows both corners of the colliding
            // footprint.
            line = line.clickEvent(ClickEvent.runCommand(
                    "/minecraft:tp " + cx + " " + cy + " " + cz));
            result = result.appendNewline().append(line);
        }
        return result;
    }

    /**
     * Displayed and teleport coordinates are separate parameters; the current callers pass the
     * same corner for both.
     */
    private static Component clickableLine(
            CommandSender viewer,
            String translationCode,
            int displayX, int displayY, int displayZ,
            int tpX, int tpY, int tpZ) {
        return Component.text(TranslationUtils.getTranslation(viewer, translationCode,
                displayX, displayY, displayZ))
                .clickEvent(ClickEvent.runCommand(
                        "/minecraft:tp " + tpX + " " + tpY + " " + tpZ));
    }
}
