// Stand-in for the Paper 1.21 API: the potion effects that the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS, CONDUIT_POWER, DARKNESS, DOLPHINS_GRACE, FIRE_RESISTANCE, GLOWING, HASTE,
    HERO_OF_THE_VILLAGE, INVISIBILITY, LEVITATION, REGENERATION, RESISTANCE, SATURATION, SPEED
}
