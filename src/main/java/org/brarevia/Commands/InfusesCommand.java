/*
 * Shows a read-only style menu of every infuse item and keeps the decorative glass panes from
 * being taken. The constructor wires one instance both as the /infuses executor and as an event
 * listener. onCommand opens a 27-slot inventory filled by openInfusesGUI. onInventoryClick spots
 * that menu by its title and cancels clicks on panes only.
 */
package org.brarevia.Commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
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
import org.brarevia.Infuse;

public class InfusesCommand implements Listener, CommandExecutor {

    /**
     * getCommand returns null when "infuses" is not declared in the plugin's plugin.yml, and the
     * setExecutor call would then throw.
     */
    public InfusesCommand(Infuse plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.getCommand("infuses").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The console gets an error message, because there is no inventory to open for it.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player p = (Player) sender;
        openInfusesGUI(p);
        return true;
    }

    private void openInfusesGUI(Player p) {
        // Twenty-seven slots make three rows of nine. The title string is the only thing
        // onInventoryClick uses to spot this menu, so both must stay identical, including the bold
        // formatting code.
        Inventory effects = Bukkit.createInventory(null, 27, "§lInfuses");


        ItemStack separator = createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, " ");
        // Slots 9 through 17, the whole middle row, are filled with light gray panes.
        for (int i = 9; i < 18; i++) {
            effects.setItem(i, separator);
        }

        // The top row, slots 0 to 8, holds the nine primary infuse items.
        effects.setItem(0, Strength.createStrength());
        effects.setItem(1, Heart.createHeart());
        effects.setItem(2, Haste.createHaste());
        effects.setItem(3, Invis.createInvis());
        effects.setItem(4, Feather.createFeather());
        effects.setItem(5, Frost.createFrost());
        effects.setItem(6, Thunder.createThunder());
        effects.setItem(7, Regen.createRegen());
        effects.setItem(8, Ender.createEnder());


        // The four support items sit in the odd slots of the bottom row: 19, 21, 23 and 25.
        effects.setItem(19, Ocean.createOcean());
        effects.setItem(21, Fire.createFire());
        effects.setItem(23, Emerald.createEmerald());
        effects.setItem(25, Speed.createSpeed());



        // The even bottom-row slots, 18 to 26, get coloured panes, so the support items sit
        // between panes.
        effects.setItem(18, createItem(Material.BLUE_STAINED_GLASS_PANE, " "));
        effects.setItem(20, createItem(Material.ORANGE_STAINED_GLASS_PANE, " "));
        effects.setItem(22, createItem(Material.LIME_STAINED_GLASS_PANE, " "));
        effects.setItem(24, createItem(Material.CYAN_STAINED_GLASS_PANE, " "));
        effects.setItem(26, createItem(Material.CYAN_STAINED_GLASS_PANE, " "));

        p.openInventory(effects);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;

        String title = e.getView().getTitle();

        // Only views with this exact title are handled. Any other inventory passes through
        // untouched.
        if (title.equals("§lInfuses")) {
            ItemStack clicked = e.getCurrentItem();
            // A click on an empty slot or on any non-pane item returns before cancelling, so the
            // infuse items can still be picked up. Any stack whose material ends in
            // _STAINED_GLASS_PANE is protected, including one in the player's own inventory while
            // this view is open.
            if (clicked == null || !clicked.getType().toString().endsWith("_STAINED_GLASS_PANE")) return;
            e.setCancelled(true);
        }
    }

    /**
     * The single-space name makes the panes show a blank name instead of the material's default
     * name.
     */
    private ItemStack createItem(Material m, String name) {
        ItemStack item = new ItemStack(m);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }
}
