package org.brarevia.Managers;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.brarevia.Infuse;

/**
 * Stores each player's infuses in player_effects.yml under "<uuid>.Primary" and "<uuid>.Support".
 */
public class InfuseManager {

    private final Infuse plugin;
    private final File file;
    private FileConfiguration config;

    public InfuseManager(Infuse plugin) {
        this.plugin = plugin;

        // Create file inside plugin's data folder
        file = new File(plugin.getDataFolder(), "player_effects.yml");

        // If it doesn't exist, create it
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        loadConfig();
    }

    // Load the config file
    private void loadConfig() {
        config = YamlConfiguration.loadConfiguration(file);
    }

    // Save the config file
    private void saveConfig() {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Set a player's infuse by UUID
    public void setInfuse(UUID playerUUID, String infuse) {
        // Every change is written to disk at once, so a failed save leaves memory and file out of
        // step until the next save.
        config.set(playerUUID.toString() + ".Primary", infuse);
        saveConfig();
    }

    // Get a player's infuse by UUID
    public String getInfuse(UUID playerUUID) {
        // Returns null when the player has no primary infuse; GemManager relies on that to show
        // the fallback glyph.
        return config.getString(playerUUID.toString() + ".Primary", null);
    }

    // Remove a player's infuse
    public void removeInfuse(UUID playerUUID) {
        // Setting null deletes the key from the YAML, so getInfuse then returns null.
        config.set(playerUUID.toString() + ".Primary", null);
        saveConfig();
    }

    // Set the support infuse
    public void setSecondInfuse(UUID playerUUID, String infuse) {
        config.set(playerUUID.toString() + ".Support", infuse);
        saveConfig();
    }

    // Get the support infuse
    public String getSecondInfuse(UUID playerUUID) {
        return config.getString(playerUUID.toString() + ".Support", null);
    }

    // Remove the support infuse
    public void removeSecondInfuse(UUID playerUUID) {
        config.set(playerUUID.toString() + ".Support", null);
        saveConfig();
    }
}
