// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

/**
 * An RGB colour.
 */
public final class Color {

    private final int red;
    private final int green;
    private final int blue;
    /**
     * Opacity, 0..255; 255 unless built by fromARGB.
     */
    private int alpha = 255;

    private Color(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Colour components must be within 0..255");
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * @return the colour of these components (0..255 each)
     */
    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    /**
     * @return the colour of these components (0..255 each), with an opacity
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("Alpha must be within 0..255");
        }
        Color color = new Color(red, green, blue);
        color.alpha = alpha;
        return color;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color other && red == other.red && green == other.green && blue == other.blue;
    }

    @Override
    public int hashCode() {
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(hashCode()).toUpperCase() + "]";
    }

    /**
     * @param rgb the colour as 0xRRGGBB
     */
    public static Color fromRGB(int rgb) {
        // Bits above 0xFFFFFF are dropped here, so 0x01FF0000 gives red; Bukkit rejects such a
        // value.
        return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public static final Color WHITE = new Color(255, 255, 255);

    public static final Color BLACK = new Color(0, 0, 0);

    public static final Color RED = new Color(255, 0, 0);

    /**
     * @return the colour as 0xRRGGBB
     */
    public int asRGB() {
        return (red << 16) | (green << 8) | blue;
    }
}
