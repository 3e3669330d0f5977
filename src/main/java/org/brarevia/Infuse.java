/*
 * Starts the plugin by building one InfuseManager and one TrustManager and handing the same
 * instances to the equip listener, the commands and every ability listener, so all of them read
 * and write the same infuse and trust state. It also starts GemManager on a one-second timer and
 * binds executors to the plugin's commands. Ability listeners do work in their constructors, so
 * each one starts acting as soon as it is created here.
 */
package org.brarevia;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.brarevia.Abilities.Primaries.Ender;
import org.brarevia.Abilities.Primaries.Feather;
import org.brarevia.Abilities.Primaries.Frost;
import org.brarevia.Abilities.Primaries.Haste;
import org.brarevia.Abilities.Primaries.Heart;
import org.brarevia.Abilities.Primaries.Invis;
import org.brarevia.Abilities.Primaries.Regen;
import org.brarevia.Abilities.Primaries.Strength;
import org.brarevia.Abilities.Primaries.Thunder;
import org.brarevia.Abilities.Supports.Emerald;
import org.brarevia.Abilities.Supports.Fire;
import org.brarevia.Abilities.Supports.Ocean;
import org.brarevia.Abilities.Supports.Speed;
import org.brarevia.Commands.ClearEffectsCommand;
import org.brarevia.Commands.CooldownCommand;
import org.brarevia.Commands.DrainCommands;
import org.brarevia.Commands.InfusesCommand;
import org.brarevia.Commands.SetEffectsCommand;
import org.brarevia.Commands.SparkCommands;
import org.brarevia.Managers.EffectEquip;
import org.brarevia.Managers.GemManager;
import org.brarevia.Managers.InfuseManager;
import org.brarevia.Managers.InfuseRecipeManager;
import org.brarevia.Trust.TrustCommand;
import org.brarevia.Trust.TrustManager;

public final class Infuse extends JavaPlugin {

    @Override
    public void onEnable() {
        // Plugin startup logic
        getLogger().info("Infuse Revamp S1 has loaded successfully!");

        // The data folder is created before TrustManager, which is given that folder.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // This single instance is shared by everything below.
        InfuseManager infuseManager = new InfuseManager(this);
        // The instance is not kept, so whatever it does has to happen in its constructor.
        new InfuseRecipeManager(this);

        // Initialize Infuse
        TrustManager trustManager = new TrustManager(getDataFolder());
        GemManager gemManager = new GemManager(this, infuseManager);
        // Runs from the first tick and then every 20 ticks, which is once a second.
        gemManager.runTaskTimer(this, 0, 20);
        getServer().getPluginManager().registerEvents(new EffectEquip(this, infuseManager), this);

        // Commands
        SparkCommands sparkCommand = new SparkCommands();
        DrainCommands drainCommand = new DrainCommands(this, infuseManager);
        // These instances are not kept here.
        new TrustCommand(this, trustManager);
        new InfusesCommand(this);

        // Each name must be declared in the plugin descriptor, otherwise getCommand returns null
        // and enabling fails here. One SparkCommands object serves both spark commands, and one
        // DrainCommands object serves both drain commands.
        getCommand("lspark").setExecutor(sparkCommand);
        getCommand("rspark").setExecutor(sparkCommand);
        getCommand("ldrain").setExecutor(drainCommand);
        getCommand("rdrain").setExecutor(drainCommand);
        getCommand("cooldown").setExecutor(new CooldownCommand());
        getCommand("seteffect").setExecutor(new SetEffectsCommand(infuseManager));
        getCommand("cleareffect").setExecutor(new ClearEffectsCommand(infuseManager));

        // Each ability is constructed and registered in one step. Those given the TrustManager use
        // it to skip players trusted by the caster.
        Bukkit.getPluginManager().registerEvents(new Speed(this, infuseManager), this);
        Bukkit.getPluginManager().registerEvents(new Emerald(this, infuseManager), this);
        Bukkit.getPluginManager().registerEvents(new Ocean(this, infuseManager), this);
        Bukkit.getPluginManager().registerEvents(new Fire(this, infuseManager, trustManager), this);
        Bukkit.getPluginManager().registerEvents(new Feather(this, infuseManager), this);
        Bukkit.getPluginManager().registerEvents(new Haste(this, infuseManager), this);
        Bukkit.getPluginManager().registerEvents(new Strength(this, infuseManager), this);
        Bukkit.getPluginManager().registerEvents(new Heart(this, infuseManager), this);
        Bukkit.getPluginManager().registerEvents(new Invis(this, infuseManager, trustManager), this);
        Bukkit.getPluginManager().registerEvents(new Regen(this, infuseManager, trustManager), this);
        Bukkit.getPluginManager().registerEvents(new Frost(this, infuseManager, trustManager), this);
        Bukkit.getPluginManager().registerEvents(new Thunder(this, infuseManager, trustManager), this);
        // Constructing Ender at once starts its per-tick task and resets any online player left in
        // the "enderspark" state.
        Bukkit.getPluginManager().registerEvents(new Ender(this, infuseManager, trustManager), this);
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        getLogger().info("Infuse Revamp S1 has disabled successfully!");
    }
}
