/*
 * Builds colour-wheel PNGs with translated labels, one per supported colour and language, and
 * stores them in a "color-images" folder inside the plugin's data folder. init must run first: it
 * creates the folder and generates every file that is missing or empty. getImage only reads those
 * files back for the player's language and never generates them, so a missing image gives null.
 * generate copies a template from the JAR resources and draws a label for the colour and each of
 * its components at fixed points. BLACK has no file of its own and is served the WHITE image.
 */
package eu.jaltano.componentinfo.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.items.LasersColor;

import fr.belbelia.translationlib.player.PlayerLangManager;
import fr.belbelia.translationlib.translation.TranslationManager;
import fr.belbelia.translationlib.translation.entity.LanguageEntity;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Generates and retrieves per-language colour-wheel BufferedImages with
 * translated labels. BLACK reuses the WHITE image.
 */
public class ColorWheelImageService {

    /**
     * Colours that get a template and a generated image, and also the fixed order in which labels
     * are drawn. BLACK is absent, so it never gets a file, and a component outside this list never
     * gets a label.
     */
    private static final LasersColor[] SUPPORTED_COLORS = {
        LasersColor.RED, LasersColor.GREEN, LasersColor.BLUE,
        LasersColor.YELLOW, LasersColor.MAGENTA, LasersColor.CYAN, LasersColor.WHITE
    };

    /**
     * The template path is this prefix, the lowercase colour name and ".png", so RED reads
     * "/images/color_red.png".
     */
    private static final String TEMPLATE_PATH_PREFIX = "/images/color_";
    /**
     * The label key is this prefix plus the lowercase zone name, so GREEN looks up
     * "componentinfo.colorwheel.label.green".
     */
    private static final String LABEL_TRANSLATION_PREFIX = "componentinfo.colorwheel.label.";

    /** Label positions in the template for each color when displayed. */
    private static final Map<LasersColor, Point> LABEL_CENTERS = Map.of(
        LasersColor.GREEN,   new Point(128, 55),
        LasersColor.CYAN,    new Point(90, 100),
        LasersColor.YELLOW,  new Point(168, 100),
        LasersColor.WHITE,   new Point(128, 130),
        LasersColor.BLUE,    new Point(55, 168),
        LasersColor.RED,     new Point(205, 168),
        LasersColor.MAGENTA, new Point(128, 175)
    );

    /**
     * Returns the set of labels to display for the given color: the color itself and its components.
     */
    private static Set<LasersColor> getAllColorsIncluded(LasersColor color) {
        // The result of decompose is copied into a new set, so adding the colour itself leaves
        // that result unchanged, and a duplicate entry collapses into one.
        Set<LasersColor> labels = new HashSet<>(color.decompose());
        labels.add(color);
        return labels;
    }
    // ── Singleton ──

    private static ColorWheelImageService instance;

    private final File dataDir;

    // ── Constructor / Init ──

    private ColorWheelImageService() {
        // Reads the plugin instance, so the first getInstance call must come after the plugin is
        // set up.
        this.dataDir = new File(JaltaNoPlugin.getInstance().getDataFolder(), "color-images");
    }

    public static ColorWheelImageService getInstance() {
        if (instance == null) {
            instance = new ColorWheelImageService();
        }
        return instance;
    }

    /** Pre-generates every missing colour image for every language. */
    public void init() {
        // Creates the folder and any missing parents before any write; a folder that already
        // exists is left as it is.
        dataDir.mkdirs();

        TranslationManager translationManager =
                JaltaNoPlugin.getInstance().getTranslationManager();
        Set<LanguageEntity> languages = translationManager.getAllLang();

        boolean generationStarted = false;
        for (LasersColor color : SUPPORTED_COLORS) {
            for (LanguageEntity lang : languages) {
                String langCode = lang.getLanguageCode();
                String fileName = buildFileName(color, langCode);
                File file = new File(dataDir, fileName);

                // A file that exists with non-zero length counts as done and is skipped; a
                // zero-length file is generated again.
                if (file.exists() && file.length() > 0) {
                    continue;
                }

                // The start message is logged once, and only when at least one image needs
                // generating.
                if (!generationStarted) {
                    JaltaNoPlugin.getInstance().getJaltaNoLogger().info("Generating translated color wheel images...");
                    generationStarted = true;
                }

                try {
                    generate(color, lang, file, translationManager);
                } catch (Exception e) {
                    // One failed image is logged and the loop carries on with the other colours
                    // and languages.
                    JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Failed to generate color wheel image " + fileName, e);
                }
            }
        }
        
        // The completion message appears only when the start message was logged.
        if (generationStarted) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().info("Color wheel image generation complete.");
        }
    }

    // ── Public API ──

    /**
     * Returns the pre-generated translated image for the given colour and
     * the player's current language. Returns null if the image doesn't exist.
     */
    public @Nullable BufferedImage getImage(LasersColor color, Player player) throws IOException {
        // BLACK has no dedicated template; reuse the WHITE colour-wheel image.
        LasersColor effective = (color == LasersColor.BLACK) ? LasersColor.WHITE : color;

        PlayerLangManager playerLangManager = JaltaNoPlugin.getInstance().getPlayerLangManager();
        // The file is picked by the language stored for the player's UUID, not by the client
        // locale.
        String langCode = playerLangManager.getPlayerLang(player.getUniqueId()).getLanguageCode();

        String fileName = buildFileName(effective, langCode);
        File file = new File(dataDir, fileName);

        // Returns null instead of generating on demand, so callers must handle a missing image,
        // e.g. one whose generation failed in init.
        if ((!file.exists() || file.length() == 0)) {
            return null;
        }

        // Decodes the file from disk on every call; nothing is kept in memory.
        return ImageIO.read(file);
    }

    // ── Image generation ──

    /**
     * Reads the template colour-wheel PNG from the JAR resources and draws
     * the translated labels for the target colour's components.
     */
    private void generate(LasersColor color, LanguageEntity lang, File dest, TranslationManager translationManager) throws IOException {
        String templatePath = TEMPLATE_PATH_PREFIX + color.name().toLowerCase() + ".png";

        try (InputStream templateStream = getClass().getResourceAsStream(templatePath)) {
            // getResourceAsStream gives null for an absent resource; the IOException raised here
            // is logged by init for that single file.
            if (templateStream == null) {
                throw new IOException("Template not found in JAR: " + templatePath);
            }
            BufferedImage template = ImageIO.read(templateStream);

            // Copy into a mutable BufferedImage so we can draw on it.
            BufferedImage image = new BufferedImage(template.getWidth(), template.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);
            // Drawing the template onto a new ARGB image gives a writable canvas whatever the
            // template's own image type.
            Graphics2D g2d = image.createGraphics();
            g2d.drawImage(template, 0, 0, null);

            // Anti-aliasing, bold 12-point SansSerif and dark gray apply to every label drawn
            // below.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setFont(new Font("SansSerif", Font.BOLD, 12));
            g2d.setColor(Color.DARK_GRAY);

            FontMetrics fm = g2d.getFontMetrics();

            // Draw a label for the target colour and each of its components.
            Set<LasersColor> visibleLabels = getAllColorsIncluded(color);
            // Walking SUPPORTED_COLORS instead of the set keeps the drawing order fixed and skips
            // any colour that has no label position.
            for (LasersColor zone : SUPPORTED_COLORS) {
                if (!visibleLabels.contains(zone)) {
                    continue;
                }
                String label = translationManager.getTranslation(lang, LABEL_TRANSLATION_PREFIX + zone.name().toLowerCase());
                // Every entry of SUPPORTED_COLORS has a point in LABEL_CENTERS, so center is set
                // for each zone that reaches this line.
                Point center = LABEL_CENTERS.get(zone);
                int textWidth = fm.stringWidth(label);
                // Centres the text horizontally: a 40-pixel label for GREEN at (128, 55) starts at
                // x = 108.
                int x = center.x - textWidth / 2;
                // drawString takes the baseline, so adding half the ascent centres the text
                // vertically; with an ascent of 12, GREEN's baseline is 55 + 6 = 61.
                int y = center.y + fm.getAscent() / 2;
                g2d.drawString(label, x, y);
            }

            // Releases the graphics context before the image is encoded.
            g2d.dispose();

            // Writes the PNG to dest and replaces any empty file already there.
            ImageIO.write(image, "PNG", dest);
        }
    }

    private String buildFileName(LasersColor color, String langCode) {
        // For RED and language code "en" the name is "color_red_en.png"; init and getImage must
        // build the same name to find the file.
        return "color_" + color.name().toLowerCase() + "_" + langCode + ".png";
    }
}
