// Stand-in for the Paper 1.21 server: one world, the online players, the plug-in loader, the
// command dispatcher and the tick loop, which the host drives.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final RegionScheduler regionScheduler = new RegionScheduler(scheduler);
    private final World world = new World("world");
    private final List<Player> players = new ArrayList<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[CONSOLE] " + net.md_5.bungee.api.ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;

    /** Host side: a new server becomes the one that Bukkit's static calls reach. */
    public Server() {
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public RegionScheduler getRegionScheduler() {
        return regionScheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Host side: the one world. */
    public World getWorld() {
        return world;
    }

    /** Host side: the recipes added, by key. */
    public Map<NamespacedKey, ShapedRecipe> getRecipes() {
        return recipes;
    }

    /**
     * Host side: reads plugin.yml from the classpath, creates its main class with the data folder
     * pluginsFolder/name and the descriptor's commands, and enables it.
     */
    public JavaPlugin enablePlugin(File pluginsFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> descriptor;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml is not on the classpath");
            }
            descriptor = new Yaml().load(in);
        }
        String name = (String) descriptor.get("name");
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        if (descriptor.get("commands") instanceof Map<?, ?> listed) {
            listed.keySet().forEach(command -> commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString())));
        }
        Class<?> main = Class.forName((String) descriptor.get("main"), true, Thread.currentThread().getContextClassLoader());
        plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), commands);
        plugin.onEnable();
        return plugin;
    }

    /** Host side: disables the plug-in, cancelling its tasks and dropping its listeners. */
    public void disablePlugin() {
        plugin.onDisable();
        scheduler.cancelTasks();
        pluginManager.clear();
        plugin = null;
    }

    /** Host side: a player joins the world at 0 64 0. */
    public Player join(String name) {
        Player player = new Player(name, new Location(world, 0, 64, 0));
        players.add(player);
        world.addEntity(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Host side: runs the tick loop: due tasks first, then every living entity's effects and cooldowns. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            for (Entity entity : world.getEntities()) {
                if (entity instanceof LivingEntity living) {
                    living.tick();
                }
            }
        }
    }

    /** Runs a typed command line, with or without its slash, through the executor of the descriptor's command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0]);
        // Paper first tests the command's plugin.yml permission and stops before the executor;
        // this stub does not, so any check must live in the executor.
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        // In Paper a false result prints the descriptor's usage line; here it only returns false.
        return command.getExecutor().onCommand(sender, command, words[0], args);
    }

    /** Host side: a click on a slot of the open view; unless it is cancelled, the item moves into the player's inventory. */
    public void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        pluginManager.callEvent(event);
        ItemStack item = event.getCurrentItem();
        if (!event.isCancelled() && item != null) {
            view.getTopInventory().setItem(slot, null);
            player.getInventory().addItem(item);
        }
    }

    /** Host side: the player drinks the main-hand item, which is used up unless the event is cancelled. */
    public void drink(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null) {
            return;
        }
        PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(player, item);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // Paper leaves an empty glass bottle after a survival player drinks a potion; this
            // stub just empties the hand.
            player.getInventory().setItemInMainHand(null);
        }
    }
}
