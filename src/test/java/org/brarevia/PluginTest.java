package org.brarevia;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables the plug-in on a new stand-in server before each test, as the server loads it.
 */
public abstract class PluginTest {

    /**
     * The temporary folder is the data folder, kept across restart within one test and fresh for
     * each test.
     */
    @TempDir
    protected File plugins;
    protected Server server;
    protected Infuse plugin;

    @BeforeEach
    void enable() throws Exception {
        server = new Server();
        plugin = (Infuse) server.enablePlugin(plugins);
    }

    @AfterEach
    void disable() {
        server.disablePlugin();
    }

    /** Disables the plug-in and enables it again with the same data folder and online players. */
    protected void restart() throws Exception {
        // Players stay online across the restart, and only the plug-in is rebuilt.
        server.disablePlugin();
        plugin = (Infuse) server.enablePlugin(plugins);
    }

    /** A player joins; Cooldowns is static, so what an earlier test left on the name is cleared. */
    protected Player join(String name) {
        Player player = server.join(name);
        console("cooldown " + name);
        return player;
    }

    protected static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    /**
     * This is the base value only, which is what the infuses and commands set, not the total with
     * modifiers.
     */
    protected static double attack(Player player) {
        return player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue();
    }

    /** The amplifier of the player's effect of that type, or -1 without one. */
    protected static int amplifier(Player player, PotionEffectType type) {
        return player.hasPotionEffect(type) ? player.getPotionEffect(type).getAmplifier() : -1;
    }

    protected void console(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    protected void type(Player player, String line) {
        server.dispatchCommand(player, line);
    }

    /** Equips an infuse as an admin would, with /seteffect. */
    protected Player equip(String name, String effect) {
        Player player = join(name);
        // Equipping by command skips the full-slot check made when a potion is drunk.
        console("seteffect " + name + " " + effect);
        return player;
    }
}
