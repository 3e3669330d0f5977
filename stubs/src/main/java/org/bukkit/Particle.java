// Stand-in for the Paper 1.21 API: particles, which the stand-in does not show.
package org.bukkit;

public enum Particle {
    DRAGON_BREATH, DUST, PORTAL;

    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }
}
