/*
 * Keeps one YAML string list per truster. The file is read once in the constructor, queries read
 * the in-memory configuration, and each trust or untrust writes the whole file back. Trust goes
 * one way only: A trusting B says nothing about B trusting A.
 */
package org.brarevia.Trust;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Stores the UUIDs each player trusts in trust.yml, under the truster's UUID.
 */
public class TrustManager {

    private final File file;
    private final FileConfiguration config;

    public TrustManager(File dataFolder) {
        file = new File(dataFolder, "trust.yml");
        config = YamlConfiguration.loadConfiguration(file);
    }

    // True when caster has trusted player
    public boolean isTrusted(Player player, Player caster) {
        return config.getStringList(caster.getUniqueId().toString()).contains(player.getUniqueId().toString());
    }

    public void trust(Player owner, Player target) {
        // getStringList returns an empty list for a key not yet set, so a player's first trust
        // starts a new list.
        List<String> trusted = config.getStringList(owner.getUniqueId().toString());
        // The contains check keeps each UUID in the list once, so trusting the same player twice
        // leaves it unchanged.
        if (!trusted.contains(target.getUniqueId().toString())) {
            trusted.add(target.getUniqueId().toString());
        }
        config.set(owner.getUniqueId().toString(), trusted);
        saveConfig();
    }

    public void untrust(Player owner, Player target) {
        List<String> trusted = config.getStringList(owner.getUniqueId().toString());
        // Removing an absent UUID changes nothing, but the key is still written and the file
        // saved.
        trusted.remove(target.getUniqueId().toString());
        config.set(owner.getUniqueId().toString(), trusted);
        saveConfig();
    }

    private void saveConfig() {
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed save is only printed. The change stays in memory but is not on disk.
            e.printStackTrace();
        }
    }
}
