/*
 * Handles /cleareffect: a sender with cleareffect.use names an online player, and that player
 * loses both the primary and the support infuse. Their base max health and attack damage are then
 * reset. Every branch returns true, so Bukkit never prints the command's own usage text, and each
 * refusal is sent to the sender in red instead.
 */
package org.brarevia.Commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.brarevia.Managers.InfuseManager;

public class ClearEffectsCommand implements CommandExecutor {

    private final InfuseManager infuseManager;

    public ClearEffectsCommand(InfuseManager infuseManager) {
        this.infuseManager = infuseManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("cleareffect.use")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /cleareffect <player>");
            return true;
        }

        // Bukkit.getPlayer looks only at online players, so an offline name gets the not-found
        // reply and nothing changes.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found!");
            return true;
        }

        // Both slots are emptied in one call, whatever each one held.
        infuseManager.removeInfuse(target.getUniqueId());
        infuseManager.removeSecondInfuse(target.getUniqueId());
        // Heart and strength change base attributes, so both go back to the vanilla defaults.
        target.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20);
        target.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(1);

        sender.sendMessage(ChatColor.GREEN + "Cleared " + target.getName() + "'s effects");
        return true;
    }
}
