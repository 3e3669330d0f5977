/*
 * Implements the emerald support ability on the player's second infuse slot, which holds "emerald"
 * or, during the spark, "emeraldspark". A per-tick task keeps Hero of the Village on anyone
 * holding either value. The experience listener scales gained experience by 1.5, or by 3 during
 * the spark. Swapping hands without sneaking starts the spark: it records duration and cooldown in
 * Cooldowns, grants a long, high-amplifier Hero of the Village and schedules a return to
 * "emerald". The static builder makes the matching green potion item.
 */
package org.brarevia.Abilities.Supports;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;

public class Emerald implements Listener {
    private final Infuse plugin;
    private final InfuseManager infuse;

    public Emerald(Infuse plugin, InfuseManager infuse) {
        this.plugin = plugin;
        this.infuse = infuse;
        // Leftover spark values are cleared first, since this instance has no revert task for
        // them. Then the per-tick passive task is scheduled.
        resetSparks();
        startPassiveTask();
    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getSecondInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("emeraldspark")) {
                infuse.setSecondInfuse(player.getUniqueId(), "emerald");
            }
        }
    }

    private void startPassiveTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Runs every tick for each online player; those holding neither emerald value
                    // get nothing.
                    EmeraldPassives(player, null);
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();

        // Fires only without sneaking, leaving sneak plus swap to primary abilities such as
        // Thunder.
        if (!player.isSneaking()) {
            if (hasEmeraldEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "emerald", 2)) {
                event.setCancelled(true);
                activateEmerald(player);
            }
        }
    }

    private boolean hasEmeraldEquipped(Player player) {
        String currenteffect = infuse.getSecondInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("emerald");
    }

    private boolean hasEmeraldSparkEquipped(Player player) {
        String currenteffect = infuse.getSecondInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("emeraldspark");
    }

    @EventHandler
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();

        if (hasEmeraldEquipped(player)) {
            double multiplier = 1.5d;

            // The product is cast to int, which truncates: 3 becomes 4 (from 4.5), and 1 stays 1.
            event.setAmount((int) (event.getAmount() * multiplier));
        }

        // The slot holds only one string, so at most one of the two multipliers applies to an
        // event.
        if (hasEmeraldSparkEquipped(player)) {
            double multiplier = 3;

            event.setAmount((int) (event.getAmount() * multiplier));
        }
    }

    public void EmeraldPassives(Player player, Object event) {
        if (hasEmeraldEquipped(player) || hasEmeraldSparkEquipped(player)) {
            // Amplifier 3 for 40 ticks, re-applied every tick by the passive task, so it does not
            // lapse while either value is held.
            player.addPotionEffect(new PotionEffect(PotionEffectType.HERO_OF_THE_VILLAGE, 40, 3, false, false));
        }

    }

    public void activateEmerald(Player player) {

        // Checked again because this public method can be called directly.
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "emerald", 2)) {
            infuse.setSecondInfuse(player.getUniqueId(), "emeraldspark");
            // 20 * 60 = 1200 ticks, the same delay as the revert below, with ambient, particles
            // and icon all off.
            player.addPotionEffect(new PotionEffect(PotionEffectType.HERO_OF_THE_VILLAGE, 20 * 60, 255, false, false, false));

            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5, 1);
            Cooldowns.setDuration(player.getUniqueId(), "emeraldspark", 60, 2);
            Cooldowns.setCooldown(player.getUniqueId(), "emerald", 120, 2);

            // Restores "emerald" only if "emeraldspark" is still held after 1200 ticks; any other
            // value set meanwhile stays.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (hasEmeraldSparkEquipped(player)) {
                    infuse.setSecondInfuse(player.getUniqueId(), "emerald");
                }
            }, 20 * 60);
        }
    }

    public static ItemStack createEmerald() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§aEmerald Effect";
            // This name has no "§#" sequence, so applyHexColors returns it unchanged.
            effectName = applyHexColors(effectName);
            meta.setDisplayName(effectName);

            List<String> lore = List.of (
                    "§9sᴜᴘᴘᴏʀᴛ ᴇғғᴇᴄᴛ:",
                    "",
                    "§a💲§7 Grants Hero of the Village III",
                    "§a💲§7 1.5x Collected Experience",
                    "",
                    "§asᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "",
                    "§a💲§7 Upgrades Hero of the Village III to hero of the village ∞",
                    "§a💲§7 3x Collected Experience",
                    "",
                    "§8Duration: §960s §8Cooldown: §960s"
            );

            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB(0, 255, 0));
            meta.setLore(lore);

            meta.setCustomModelData(13);

            effect.setItemMeta(meta);
        }

        return effect;
    }

    private static String applyHexColors(String text) {
        // Each "§#" followed by six hex digits becomes the Bungee ChatColor string for that
        // colour, and appendTail copies the rest unchanged.
        Pattern pattern = Pattern.compile("§#([A-Fa-f0-9]{6})");
        Matcher matcher = pattern.matcher(text);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            String hex = matcher.group(1);
            matcher.appendReplacement(buffer, net.md_5.bungee.api.ChatColor.of("#" + hex).toString());
        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
