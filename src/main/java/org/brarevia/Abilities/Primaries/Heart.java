/*
 * Raises a player's base max health from 20 to 30 (15 hearts) while their infuse is "heart", and
 * to 40 for the 600 ticks of "heartspark". A per-tick timer applies the passive. Join and respawn
 * set every player's base back to 20, and the timer lifts heart holders to 30 again on its next
 * run. Sneaking while pressing swap-hands starts the spark, and a delayed task restores "heart"
 * and 30. The constructor turns leftover sparks back into heart. createHeart builds the matching
 * potion item.
 */
package org.brarevia.Abilities.Primaries;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;

public class Heart implements Listener {

    private final Infuse plugin;
    private final InfuseManager infuse;

    public Heart(Infuse plugin, InfuseManager infuse) {
        this.plugin = plugin;
        this.infuse = infuse;

        startPassiveTask();
        // Turns any online "heartspark" back into "heart", so no player keeps a spark whose revert
        // task this instance never scheduled.
        resetSparks();
    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("heartspark")) {
                infuse.setInfuse(player.getUniqueId(), "heart");
            }
        }
    }

    private void startPassiveTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers() ) {
                    HeartPassives(player, null);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L); // Every tick
    }

    public void HeartPassives(Player player, Object event) {
        // During spark the infuse is "heartspark", so this returns early and leaves the base at
        // 40.
        if (!hasHeartEquipped(player)) return;

        AttributeInstance maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);

        if (maxHealthAttribute == null) return;

        // This reads the base value, so modifiers from other sources do not change the check.
        double currentMaxHealth = maxHealthAttribute.getBaseValue();

        // The base is raised only when it is exactly 20. A base of 30 is left alone, so the value
        // is not rewritten every tick, and any other base, such as 40 or 24, is never touched.
        if (currentMaxHealth == 20) { // Add +5 hearts
            maxHealthAttribute.setBaseValue(30);
        }
    }

    /**
     * Every player is reset to 20 whatever their infuse. Nothing else in this class lowers a base
     * of 30 after the infuse changes away from heart.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        AttributeInstance maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHealthAttribute != null) {
            maxHealthAttribute.setBaseValue(20);
        }
    }

    /**
     * Respawn also returns the base to 20. For heart holders, the next timer tick raises it back
     * to 30.
     */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        AttributeInstance maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHealthAttribute != null) {
            maxHealthAttribute.setBaseValue(20);
        }
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // The swap is cancelled only when the ability fires, so the spark cannot be re-triggered
        // while "heartspark" is active.
        if (player.isSneaking() && hasHeartEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "heart", 1)) {
            event.setCancelled(true);
            activateHeart(player);
        }
    }

    private boolean hasHeartEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("heart");
    }

    private boolean hasHeartSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("heartspark");
    }

    public void activateHeart(Player player) {
        // The cooldown is checked again because this public method can be called directly.
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "heart", 1)) {
            infuse.setInfuse(player.getUniqueId(), "heartspark");
            AttributeInstance maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            if (maxHealthAttribute != null) {
                // A base of 40 is 20 hearts. The passive stays out of the way because the infuse
                // is now "heartspark".
                maxHealthAttribute.setBaseValue(40);
            }
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5, 1);
            Cooldowns.setDuration(player.getUniqueId(), "heartspark", 30, 1);
            Cooldowns.setCooldown(player.getUniqueId(), "heart", 150, 1);
            // Reset to normal heart after the duration
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Restoring "heart" first makes the check below pass for a normal spark, so the
                // base falls from 40 to 30.
                if (hasHeartSparkEquipped(player)) {
                    infuse.setInfuse(player.getUniqueId(), "heart");
                }
                // Back to 30 only while heart is still held; a drain has already reset it to 20.
                AttributeInstance attr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                if (attr != null && hasHeartEquipped(player)) {
                    attr.setBaseValue(30);
                }
            }, 600L); // 600 ticks = 30 seconds
        }
    }

    /**
     * This method is static and needs no listener instance. The meta is only filled in when the
     * item provides one.
     */
    public static ItemStack createHeart() {

        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {

            String effectName = "§cHeart Effect";
            effectName = applyHexColors(effectName); // Apply the hex colors
            meta.setDisplayName(effectName); // Display name of the item

            List<String> lore = List.of(
                    "§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:",
                    "", // Spacer
                    "§c❤§7 Grants §c15 total hearts",
                    "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "", // Spacer
                    "§c❤§7 Grants §c25 total hearts",
                    "",
                    "§8Duration: §930s §8Cooldown: §990s"
            );
            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.RED);
            meta.setLore(lore); // Lore for the item
            meta.setCustomModelData(7); // Custom model data
            effect.setItemMeta(meta);
        }

        return effect;
    }

    /**
     * Replaces each "§#RRGGBB" with the BungeeCord hex colour for "#RRGGBB". Text with no match,
     * such as this item's name, comes back unchanged.
     */
    private static String applyHexColors(String text) {
        Pattern pattern = Pattern.compile("§#([A-Fa-f0-9]{6})");
        Matcher matcher = pattern.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String hex = matcher.group(1);
            matcher.appendReplacement(buffer, ChatColor.of("#" + hex).toString());
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

}
