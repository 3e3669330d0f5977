/*
 * The constructor registers this one executor for both trust and untrust. Calls are then told
 * apart by the command's name rather than the typed label, so an alias goes the same way as its
 * command. Each accepted call edits the sender's own list in TrustManager, which saves the file at
 * once.
 */
package org.brarevia.Trust;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.brarevia.Infuse;

/**
 * Handles /trust and /untrust; trusted players are spared by the caster's infuses.
 */
public class TrustCommand implements CommandExecutor {

    private final TrustManager trustManager;

    public TrustCommand(Infuse plugin, TrustManager trustManager) {
        this.trustManager = trustManager;
        plugin.getCommand("trust").setExecutor(this);
        plugin.getCommand("untrust").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Trust lists are keyed by the sender's UUID, so a sender that isn't a player, such as the
        // console, is refused.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /" + command.getName() + " <player>");
            return true;
        }

        // Only an online player can be named, so an offline one can't be trusted or untrusted
        // here.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found!");
            return true;
        }

        // Any command other than trust that reaches this executor is treated as untrust.
        if (command.getName().equals("trust")) {
            trustManager.trust(player, target);
            player.sendMessage(ChatColor.GREEN + "You now trust " + target.getName());
        } else {
            trustManager.untrust(player, target);
            player.sendMessage(ChatColor.GREEN + "You no longer trust " + target.getName());
        }
        return true;
    }
}
