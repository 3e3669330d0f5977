// Stand-in for the Paper 1.21 API: static access to the one stand-in Server.
package org.bukkit;

import java.util.Collection;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Host side: makes the given server the one every static call reaches. */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /**
     * Only an exact, case-insensitive name is found, unlike Bukkit, which also falls back to a
     * player whose name starts with the text.
     */
    public static Player getPlayer(String name) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static RegionScheduler getRegionScheduler() {
        return server.getRegionScheduler();
    }

    /**
     * The holder is ignored here, unlike Bukkit.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(size, title);
    }

    public static boolean addRecipe(ShapedRecipe recipe) {
        return server.getRecipes().putIfAbsent(recipe.getKey(), recipe) == null;
    }
}
