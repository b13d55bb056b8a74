package eu.jaltano.componentinfo.service;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.componentinfo.ComponentInfoTargetData;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

/**
 * Builds Adventure Component messages for the component-info chat system.
 */
public class ComponentInfoChatService {

    // ── Singleton ──

    private static ComponentInfoChatService instance;

    // ── Constructor ──

    private ComponentInfoChatService() {}

    /**
     * Lazily created on the first call.
     */
    public static ComponentInfoChatService getInstance() {
        if (instance == null) {
            instance = new ComponentInfoChatService();
        }
        return instance;
    }

    // ── Message building ──

    /**
     * Builds the full Component chat message for the targeted component.
     * First line: bold title + coloured suffix name.
     * Second line: usage hint.
     * Following lines: additional information as bullet points.
     */
    public Component buildChatMessage(ComponentInfoTargetData target) {
        // First line: bold title + suffix.
        Component msg = Component.text(target.title()).color(NamedTextColor.WHITE).decorate(TextDecoration.BOLD);
        // The badge is shown only when a colour name exists; a null laserColor still renders, in
        // white.
        if (target.colorName() != null) {
            TextColor badge = getInstance().toTextColor(target.laserColor());

            msg = msg
                    .append(Component.text(" [").color(NamedTextColor.GRAY))
                    .append(Component.text(target.colorName()).color(badge))
                    .append(Component.text("]").color(NamedTextColor.GRAY));
        }

        // Second line: usage hint.
        msg = msg.append(Component.newline())
                 .append(Component.text(target.usage()).color(NamedTextColor.GRAY));

        // Optional additional informations as bullet points.
        for (String line : target.additionalInformation()) {
            // Each extra line gets its own line with a bullet; with an empty list the message has
            // just the title and usage lines.
            msg = msg
                    .append(Component.newline())
                    .append(Component.text("• " + line).color(NamedTextColor.GRAY));
        }

        return msg;
    }

    /**
     * Fallback colour badge rendered as text.
     */
    public Component buildColorFallback(LasersColor color, String colorName) {
        // Uses the same colour mapping as the badge in buildChatMessage.
        TextColor badge = toTextColor(color);

        return Component.text("[").color(NamedTextColor.GRAY)
            .append(Component.text(colorName).color(badge))
            .append(Component.text("]").color(NamedTextColor.GRAY));
    }

    // ── Helpers ──

    /**
     * Converts a {@link LasersColor} to an Adventure {@link TextColor}.
     */
    private TextColor toTextColor(LasersColor color) {
        // Null means no colour is known; white keeps the badge readable.
        if (color == null) return NamedTextColor.WHITE;
        // BLACK has no visible chat colour — fall back to dark gray.
        if (color == LasersColor.BLACK) return NamedTextColor.DARK_GRAY;
        // Uses the exact Bukkit RGB value rather than the nearest named chat colour.
        return TextColor.color(color.getBukkitColor().asRGB());
    }
}
