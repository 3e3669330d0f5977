/*
 * Drives the strength bonus through the player's base attack-damage attribute rather than through
 * a potion effect. Join and respawn set the base to 1. A per-tick task raises it to 3 while the
 * infuse string is "strength". A sneak-swap spark sets it to 4.5 and the string to
 * "strengthspark". After 600 ticks a delayed task restores "strength" and a base of 3. Because the
 * passive only rewrites a base of exactly 1, the order of these writes decides which value holds.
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

public class Strength implements Listener {

    private final Infuse plugin;
    private final InfuseManager infuse;

    /**
     * The passive task starts before resetSparks runs. A leftover "strengthspark" becomes
     * "strength", and the passive then raises only a base of 1.
     */
    public Strength(Infuse plugin, InfuseManager infuse) {
        this.plugin = plugin;
        this.infuse = infuse;
        startPassiveTask();
        resetSparks();
    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("strengthspark")) {
                infuse.setInfuse(player.getUniqueId(), "strength");
            }
        }
    }

    /**
     * Runs every tick from the first tick, so a base reset to 1 by join or respawn is raised again
     * on the next tick while "strength" is held.
     */
    private void startPassiveTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    StrengthPassives(player, null);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * During a spark the string is "strengthspark", so this check fails and the 4.5 base is left
     * alone. For example, a base of 1 becomes 3, while a base of 3 or 2 stays as it is.
     */
    public void StrengthPassives(Player player, Object event) {
        if (hasStrengthEquipped(player)) {
            AttributeInstance attackAttribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
            if (attackAttribute == null) {
                return;
            }
            // Raise only the default base value, so the spark's higher value is left alone
            double currentAttack = attackAttribute.getBaseValue();
            if (currentAttack == 1) {
                attackAttribute.setBaseValue(3);
            }
        }
    }

    /**
     * Setting the base to 1 gives the passive a known value to raise from.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        AttributeInstance attackAttribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if (attackAttribute != null) {
            attackAttribute.setBaseValue(1);
        }
    }

    /**
     * Respawn clears the base the same way as join, so the next tick re-applies 3 if "strength" is
     * still held.
     */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        AttributeInstance attackAttribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if (attackAttribute != null) {
            attackAttribute.setBaseValue(1);
        }
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // The spark starts only from plain "strength", and the cancelled swap leaves the held
        // items in place.
        if (player.isSneaking() && hasStrengthEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "strength", 1)) {
            event.setCancelled(true);
            activateStrength(player);
        }
    }

    private boolean hasStrengthEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("strength");
    }
    private boolean hasStrengthSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("strengthspark");
    }

    public void activateStrength(Player player) {
        // This is checked again because activateStrength is public and may be called directly.
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "strength", 1)) {
            infuse.setInfuse(player.getUniqueId(), "strengthspark");
            AttributeInstance attackAttribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
            if (attackAttribute != null) {
                // 4.5 replaces the base directly, and the passive ignores it because the string is
                // now "strengthspark".
                attackAttribute.setBaseValue(4.5);
            }
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5f, 1f);
            // The duration is stored under "strengthspark" and the cooldown under "strength", the
            // key that gates activation.
            Cooldowns.setDuration(player.getUniqueId(), "strengthspark", 30, 1);
            Cooldowns.setCooldown(player.getUniqueId(), "strength", 150, 1);
            // Runs after 600 ticks (30 s). It sets the base to 3.0 only while strength is still
            // held; a drain has already reset it to 1.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (hasStrengthSparkEquipped(player)) {
                    infuse.setInfuse(player.getUniqueId(), "strength");
                }
                // This must run after the revert above. Otherwise hasStrengthEquipped would still
                // be false, and the base would stay at 4.5 because the passive does not touch it.
                AttributeInstance attr = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
                if (attr != null && hasStrengthEquipped(player)) {
                    attr.setBaseValue(3.0);
                }
            }, 600L);
        }
    }
    /**
     * Builds the display potion with a dark red colour and custom model data 8. Its name passes
     * through applyHexColors unchanged because it has no "§#" sequence.
     */
    public static ItemStack createStrength() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§4Strength Effect";
            effectName = applyHexColors(effectName);

            meta.setDisplayName(effectName);
            List<String> lore = List.of("§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:", "",
                    "§4\uD83D\uDEE1§7 Grants +2 Attack", "",
                    "§4sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:", "",
                    "§4\uD83D\uDEE1§7 Grants +3.5 Attack",  "",
                    "§8Duration: §930s §8Cooldown: §9120s"
            );
            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB(139, 0, 0));
            meta.setLore(lore);
            meta.setCustomModelData(8);
            effect.setItemMeta(meta);
        }
        return effect;
    }

    /**
     * Replaces each "§#RRGGBB" with ChatColor.of's code for that hex value. For example,
     * "§#00FF00Go" becomes that green code followed by "Go".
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
