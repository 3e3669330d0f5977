/*
 * Gives players whose infuse string is "regen" or "regenspark" a short Regeneration II whenever
 * they hit another player. A sneaking "regen" player can swap hands to start a 15 s spark. The
 * spark gives Regeneration III to the caster and to trusted players nearby, and sets the string to
 * "regenspark" until a delayed task reverts it. There is no timer for the passive; it is driven
 * entirely by damage events.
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;
import org.brarevia.Trust.TrustManager;

public class Regen implements Listener {

    private final Infuse plugin;
    private final InfuseManager infuse;
    private final TrustManager trustManager;

    /**
     * Unlike the other primaries, no passive task is started here. Leftover "regenspark" strings
     * are reset, because no pending task of this instance would end them.
     */
    public Regen(Infuse plugin, InfuseManager infuse, TrustManager trustManager) {
        this.plugin = plugin;
        this.infuse = infuse;
        this.trustManager = trustManager;
        resetSparks();
    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("regenspark")) {
                infuse.setInfuse(player.getUniqueId(), "regen");
            }
        }
    }

    @EventHandler
    public void RegenPassives(EntityDamageByEntityEvent event) {
        // Both sides must be players. For projectile hits, the damager is the projectile entity,
        // so those hits do not count.
        if (!(event.getDamager() instanceof Player attacker) || !(event.getEntity() instanceof Player)) {
            return;
        }

        if (hasRegenEquipped(attacker)
        || hasRegenSparkEquipped(attacker)) {
            // Amplifier 1 is level II, and it lasts 40 ticks (2 s). Each new hit refreshes it.
            attacker.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 1, false, false));
        }
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // The spark can only be started from plain "regen", so a swap during the spark is not
        // cancelled and swaps normally.
        if (player.isSneaking() && hasRegenEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "regen", 1)) {
            event.setCancelled(true);
            activateRegen(player);
        }
    }
    private boolean hasRegenEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("regen");
    }
    private boolean hasRegenSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("regenspark");
    }

    private boolean isTeammate(Player player, Player caster) {
        return trustManager.isTrusted(player, caster);
    }

    public void activateRegen(Player player) {
        // This is checked again because activateRegen is public and may be called directly.
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "regen", 1)) {
            infuse.setInfuse(player.getUniqueId(), "regenspark");
            // 300 ticks is 15 s at amplifier 2 (level III), which matches the 300-tick revert
            // below.
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 300, 2, false, false));
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5f, 1f);
            // getNearbyEntities searches a box reaching 16 blocks each way and leaves out the
            // caster itself. That is why the caster is given the effect separately above.
            for (Entity entity : player.getNearbyEntities(16.0, 16.0, 16.0)) {
                if (entity instanceof Player nearbyPlayer) {
                    if (isTeammate(nearbyPlayer, player)) {
                        nearbyPlayer.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 300, 2, false, false));
                        nearbyPlayer.playSound(nearbyPlayer.getLocation(), Sound.BLOCK_BEACON_AMBIENT, 3f, 1.5f);
                    }
                }
            }
            // The duration is stored under "regenspark" and the cooldown under "regen", the key
            // checked before activating.
            Cooldowns.setDuration(player.getUniqueId(), "regenspark", 15, 1);
            Cooldowns.setCooldown(player.getUniqueId(), "regen", 135, 1);
            // The spark is reverted only if it is still "regenspark", so a different infuse set in
            // the meantime is kept.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (hasRegenSparkEquipped(player)) {
                    infuse.setInfuse(player.getUniqueId(), "regen");
                }
            }, 300L);
        }
    }
    /**
     * Builds the display potion with a red colour and custom model data 9. Its name has no "§#"
     * sequence, so it passes through applyHexColors unchanged.
     */
    public static ItemStack createRegen() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§cRegen Effect";
            effectName = applyHexColors(effectName);

            meta.setDisplayName(effectName);
            List<String> lore = List.of("§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:",
                    "", "§c\uD83D\uDC8C§7 Grants §oRegeneration §oII §r§7when attacking enemies", "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:", "",
                    "§c\uD83D\uDC8C§7 Regenerate self and teammates in a 16 block radius", "",
                    "§8Duration: §315s §8Cooldown: §3120s");
            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB(255, 0, 0));
            meta.setLore(lore);
            meta.setCustomModelData(9);
            effect.setItemMeta(meta);
        }
        return effect;
    }

    /**
     * Swaps each "§#RRGGBB" for ChatColor.of's code for that hex value and copies all other text
     * as it stands.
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
