/*
 * Lets a sender holding the cooldown.reset permission clear the ability cooldowns of one online
 * player. It checks the permission, the argument count and that the player exists, then calls
 * Cooldowns.clearSpecificCooldown once for each of the thirteen ability keys.
 */
package org.brarevia.Commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.brarevia.Managers.Cooldowns;

public class CooldownCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before the arguments, so a sender without it never sees the
        // usage text.
        if (!sender.hasPermission("cooldown.reset")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // Zero arguments and two or more are both rejected; only the single player name is
        // accepted.
        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /cooldown <player>");
            return true;
        }

        // Bukkit.getPlayer finds only online players, so an offline player's name ends here with
        // "Player not found!".
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found!");
            return true;
        }

        // The confirmation goes out before the clears run.
        sender.sendMessage(ChatColor.GREEN + "Cooldowns Cleared for " + target.getName());

        // Primary infuses
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "ender", 1);
        // Each key string must match the one Cooldowns stores for that ability, or that ability's
        // cooldown stays in place.
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "feather", 1);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "frost", 1);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "haste", 1);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "heart", 1);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "invis", 1);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "regen", 1);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "strength", 1);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "thunder", 1);

        // Support infuses
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "emerald", 2);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "fire", 2);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "ocean", 2);
        Cooldowns.clearSpecificCooldown(target.getUniqueId(), "speed", 2);

        // Returning true on every path stops Bukkit from printing the command's usage message.
        return true;
    }
}
