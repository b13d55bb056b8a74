/*
 * Record carrying one looked-at target's kind, hit location, optional laser colour and translated
 * colour name, plus translated title, usage text and extra information lines.
 */
package eu.jaltano.componentinfo;

import eu.jaltano.common.items.LasersColor;

import java.util.List;

import javax.annotation.Nullable;

import org.bukkit.Location;

public record ComponentInfoTargetData(
        ComponentInfoTargetData.TargetType type,
        Location hitLocation,
        @Nullable LasersColor laserColor,
        @Nullable String colorName,
        String title,
        String usage,
        List<String> additionalInformation) {

    public enum TargetType {
        COMPONENT,
        BLOCK_COMPONENT,
        LASER
    }
}
