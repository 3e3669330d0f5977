/*
 * Fires a PlayerSwapHandItemsEvent for the player who runs it, optionally sneaking, so that
 * listeners for the offhand-swap key react as if the key were pressed. Only listeners see the
 * event.
 */
package org.brarevia.Commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class SparkCommands implements CommandExecutor {

    // Fires a synthetic swap-hands event; the "lspark" label does so while the player is sneaking.
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are ignored without any message.
        if (!(sender instanceof Player p)) return true;

        boolean sneak = label.equalsIgnoreCase("lspark");
        boolean wasSneaking = p.isSneaking();

        if (sneak && !wasSneaking) {
            p.setSneaking(true);
        }

        // The offhand item is passed as the main-hand argument and the main-hand item as the
        // offhand one, because the constructor takes the items as they will be after a swap.
        Bukkit.getPluginManager().callEvent(
                new PlayerSwapHandItemsEvent(p, p.getInventory().getItemInOffHand(), p.getInventory().getItemInMainHand())
        );

        // The player is unsneaked only if this command made them sneak, so a player who was
        // already sneaking stays sneaking.
        if (sneak && !wasSneaking) {
            p.setSneaking(false);
        }

        return true;
    }
}
