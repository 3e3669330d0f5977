/*
 * Handles the /rdrain and /ldrain commands, which take the effect out of one of a player's two
 * effect slots and hand back its item. The command label picks slot 1 or 2, and InfuseManager
 * supplies the effect name stored there. If the slot is filled and the inventory has a free space,
 * the slot is cleared and attributes raised by that effect are put back. A delayed task then turns
 * the name into an item through getEffectItem and gives it to the player.
 */
package org.brarevia.Commands;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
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
import org.brarevia.Managers.InfuseManager;

public class DrainCommands implements CommandExecutor, Listener {

    /**
     * Holds each player's two effect slots, read and cleared by player UUID.
     */
    private final InfuseManager infuseManager;
    private final Infuse plugin;

    public DrainCommands(Infuse plugin, InfuseManager infuseManager) {
        this.plugin = plugin;
        this.infuseManager = infuseManager;
    }


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }


        Player player = (Player) sender;
        String slot;
        // Matching is by substring, so any label containing "rdrain" selects slot 2. "ldrain" does
        // not contain "rdrain", so the two never clash. The slot stays a string because it is used
        // both to choose the lookup and in the messages.
        if (label.contains("rdrain")) {
            slot = "2";
        } else if (label.contains("ldrain")) {
            slot = "1";
        } else {
            player.sendMessage(ChatColor.RED + "Invalid usage. Use /rdrain or /ldrain");
            return true;
        }


        // Slot 1 reads the first effect and slot 2 reads the second. A null result means that slot
        // is empty.
        final String currentEffect = slot.equals("1")
                ? infuseManager.getInfuse(player.getUniqueId())
                : infuseManager.getSecondInfuse(player.getUniqueId());

        if (currentEffect == null) {
            player.sendMessage(ChatColor.RED + "You don't have an Effect equipped in slot " + slot + ".");
            return true;
        }

        // firstEmpty returns -1 when no slot is free. The check runs before removal, so a full
        // inventory leaves the effect equipped.
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(ChatColor.RED + "Your inventory is full! Make space before unequipping.");
            return true;
        }


        // The slot is cleared before the attribute resets and before the delayed handout.
        if (slot.equals("1")) {
            infuseManager.removeInfuse(player.getUniqueId());
        } else {
            infuseManager.removeSecondInfuse(player.getUniqueId());
        }

        player.sendMessage(ChatColor.GREEN + "You have drained your: " + currentEffect);
        player.playSound(player.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 3, 1.3f);



        // Both the plain and "spark" forms of heart put max health back to 20. Both forms of
        // strength put attack back to 1.
        if (currentEffect.equals("heart") || currentEffect.equals("heartspark")) {
            player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20);
        }
        if (currentEffect.equals("strength") || currentEffect.equals("strengthspark")) {
            player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(1);
        }
        // Fire raises attack to 2 while burning and ocean to 3 in water; their passives lower it
        // only while equipped, so it is lowered here.
        AttributeInstance attack = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // The attack value is lowered only when it matches the exact boost. For example, draining
        // "firespark" while attack is 2 sets it to 1. Draining fire while attack is already 1, or
        // 3, leaves it alone.
        if ((currentEffect.startsWith("fire") && attack.getBaseValue() == 2)
                || (currentEffect.startsWith("ocean") && attack.getBaseValue() == 3)) {
            attack.setBaseValue(1);
        }


        // Handed out 10 ticks later. If the space fills or the player leaves in the meantime, the
        // item is dropped where the player stands.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Names the switch does not cover give null, and then no item is handed out.
                ItemStack effectItem = getEffectItem(currentEffect);
                if (effectItem != null) {
                    // addItem returns the stacks that did not fit, keyed by argument index. For an
                    // offline player, a one-entry map stands in for the whole item, so the item is
                    // dropped instead.
                    Map<Integer, ItemStack> left = player.isOnline() ? player.getInventory().addItem(effectItem) : Map.of(0, effectItem);
                    left.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
                }
            }
        }.runTaskLater(plugin, 10L);

        return true;
    }

    /**
     * The name is lowercased first, so "Heart" matches "heart". Each effect and its "spark" form
     * build the same item, and any unknown name returns null.
     */
    public static ItemStack getEffectItem(String effectName) {
        switch (effectName.toLowerCase()) {

            case "feather":
            case "featherspark":
                return Feather.createFeather();
            case "frost":
            case "frostspark":
                return Frost.createFrost();
            case "invis":
            case "invisspark":
                return Invis.createInvis();
            case "haste":
            case "hastespark":
                return Haste.createHaste();
            case "heart":
            case "heartspark":
                return Heart.createHeart();
            case "regen":
            case "regenspark":
                return Regen.createRegen();
            case "strength":
            case "strengthspark":
                return Strength.createStrength();
            case "thunder":
            case "thunderspark":
                return Thunder.createThunder();
            case "ender":
            case "enderspark":
                return Ender.createEnder();
            case "speed":
            case "speedspark":
                return Speed.createSpeed();
            case "ocean":
            case "oceanspark":
                return Ocean.createOcean();
            case "emerald":
            case "emeraldspark":
                return Emerald.createEmerald();
            case "fire":
            case "firespark":
                return Fire.createFire();
            default:
                return null;
        }
    }
}
