package org.brarevia.Managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Spark cooldowns and durations, kept in memory as the time each one ends. Keys are player UUID,
 * infuse name and slot (1 primary, 2 support); times are set in seconds and read in milliseconds.
 */
public class Cooldowns {

    /**
     * Static, so entries outlive a plug-in disable and enable in the same JVM and are shared by
     * every test in one run.
     */
    private static final Map<String, Long> cooldowns = new HashMap<>();
    private static final Map<String, Long> durations = new HashMap<>();

    /**
     * For example "<uuid>:fire:2". The slot is part of the key, so one name in the other slot is a
     * separate entry.
     */
    private static String key(UUID uuid, String name, int slot) {
        return uuid + ":" + name + ":" + slot;
    }

    public static void setCooldown(UUID uuid, String name, int seconds, int slot) {
        // The 1000L keeps the product in long arithmetic; 30 seconds stores now plus 30000 ms.
        cooldowns.put(key(uuid, name, slot), System.currentTimeMillis() + seconds * 1000L);
    }

    public static void setDuration(UUID uuid, String name, int seconds, int slot) {
        durations.put(key(uuid, name, slot), System.currentTimeMillis() + seconds * 1000L);
    }

    public static boolean isOnCooldown(UUID uuid, String name, int slot) {
        return getCooldownTimeLeft(uuid, name, slot) > 0;
    }

    public static boolean isEffectActive(UUID uuid, String name, int slot) {
        return getEffectTimeLeft(uuid, name, slot) > 0;
    }

    public static long getCooldownTimeLeft(UUID uuid, String name, int slot) {
        // An absent key reads as 0 and an expired entry as a negative gap, so both give 0 and
        // never a negative time.
        return Math.max(0, cooldowns.getOrDefault(key(uuid, name, slot), 0L) - System.currentTimeMillis());
    }

    public static long getEffectTimeLeft(UUID uuid, String name, int slot) {
        return Math.max(0, durations.getOrDefault(key(uuid, name, slot), 0L) - System.currentTimeMillis());
    }

    /**
     * Only the cooldown is removed; a running duration under the same key keeps going.
     */
    public static void clearSpecificCooldown(UUID uuid, String name, int slot) {
        cooldowns.remove(key(uuid, name, slot));
    }
}
