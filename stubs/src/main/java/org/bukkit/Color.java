// Stand-in for the Paper 1.21 API: an RGB colour.
package org.bukkit;

public final class Color {

    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color YELLOW = fromRGB(255, 255, 0);
    public static final Color AQUA = fromRGB(0, 255, 255);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    /**
     * Unlike Bukkit, values outside 0 to 255 are not rejected.
     */
    public static Color fromRGB(int red, int green, int blue) {
        return new Color((red << 16) | (green << 8) | blue);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color color && color.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }
}
