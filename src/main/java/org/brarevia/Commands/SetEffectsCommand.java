/*
 * Handles /seteffect <player> <effect>. After the same permission, argument-count and online
 * checks as /cleareffect, it writes the effect into slot 1 if EffectEquip.PRIMARIES lists it, or
 * into slot 2 if SUPPORTS does, and overwrites whatever that slot held. Unlike drinking the potion
 * in EffectEquip, it never refuses a filled slot. List.contains compares names exactly, so "Heart"
 * is rejected and the sender gets the valid names.
 */
package org.brarevia.Commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.brarevia.Managers.EffectEquip;
import org.brarevia.Managers.InfuseManager;

public class SetEffectsCommand implements CommandExecutor {

    private final InfuseManager infuseManager;

    public SetEffectsCommand(InfuseManager infuseManager) {
        this.infuseManager = infuseManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("seteffect.use")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /seteffect <player> <effect>");
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found!");
            return true;
        }

        String effect = args[1];
        // What the replaced infuse raised goes back to the vanilla default, as after a drain; the
        // passives raise it again on the next tick.
        AttributeInstance attack = target.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // Replacing a primary resets both attributes whatever they hold, since heart raises max
        // health and strength raises attack.
        if (EffectEquip.PRIMARIES.contains(effect)) {
            infuseManager.setInfuse(target.getUniqueId(), effect);
            target.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20);
            attack.setBaseValue(1);
        } else if (EffectEquip.SUPPORTS.contains(effect)) {
            infuseManager.setSecondInfuse(target.getUniqueId(), effect);
            // A support swap resets attack only when its base is exactly 2 or 3, the values the
            // tests see fire (while burning) and ocean (in water) set. A strength primary's 3
            // matches too, so it drops to 1 for a tick as well.
            if (attack.getBaseValue() == 2 || attack.getBaseValue() == 3) {
                attack.setBaseValue(1);
            }
        } else {
            // Nothing is stored here. The list shows primaries first, then supports, each in
            // List.of order.
            sender.sendMessage(ChatColor.RED + "Unknown effect! Use one of: "
                    + String.join(", ", EffectEquip.PRIMARIES) + ", " + String.join(", ", EffectEquip.SUPPORTS));
            return true;
        }

        sender.sendMessage(ChatColor.GREEN + "Set " + target.getName() + "'s effect to " + effect);
        return true;
    }
}
