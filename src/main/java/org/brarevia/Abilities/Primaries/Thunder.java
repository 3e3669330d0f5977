/*
 * Implements a lightning primary ability keyed on the player's first infuse slot in InfuseManager,
 * which holds "thunder" or, during the spark, "thunderspark". While "thunder" is held, the damage
 * listener counts each player's hits on living targets that are neither the attacker nor trusted,
 * and every tenth hit calls down lightning and extra damage. Sneaking while swapping hands starts
 * the spark. It sets "thunderspark", records duration and cooldown in Cooldowns, runs a repeating
 * task that smites nearby entities, and schedules a return to "thunder". The static builder makes
 * the matching potion item.
 */
package org.brarevia.Abilities.Primaries;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;
import org.brarevia.Trust.TrustManager;

public class Thunder implements Listener {
    private final Infuse plugin;
    private final InfuseManager infuse;
    private final TrustManager trustManager;
    /**
     * Counted hits per attacker UUID. After a lightning proc the entry drops back to 0 rather than
     * being removed.
     */
    private HashMap<UUID, Integer> hits = new HashMap<>();

    public Thunder(Infuse plugin, InfuseManager infuse, TrustManager trustManager) {
        this.plugin = plugin;
        this.infuse = infuse;
        this.trustManager = trustManager;
        // This instance has scheduled no revert task yet, so any online player already holding
        // "thunderspark" is put back to "thunder" here.
        resetSparks();
    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("thunderspark")) {
                infuse.setInfuse(player.getUniqueId(), "thunder");
            }
        }
    }

    @EventHandler
    public void onPlayerDamageEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) return;
        if (!hasThunderEquipped(player)) return;

        if (!(event.getEntity() instanceof LivingEntity target)) return;
        if (target.equals(player)) return;
        // Trusted players return before the counter is touched, so hits on teammates never build
        // toward a proc.
        if (target instanceof Player targetPlayer && isTeammate(targetPlayer, player)) return;

        UUID id = player.getUniqueId();
        // Starting with no entry, hits one to nine store 1 to 9 and do nothing else. The tenth
        // stores 10, triggers the proc and is set back to 0, so the twentieth counted hit procs
        // again.
        int count = hits.getOrDefault(id, 0) + 1;
        hits.put(id, count);

        if (count >= 10) {
            target.getWorld().strikeLightning(target.getLocation());
            target.getWorld().spawnParticle(
                    Particle.DUST,
                    target.getLocation().add(0, 1, 0),
                    10,
                    0.5, 0.5, 0.5, 0,
                    new Particle.DustOptions(Color.YELLOW, 1.5f)
            );

            double baseEnhancedDamage = 4;
            // Flat extra damage. This call names no damager and the bolt is not a Player, so
            // neither passes the check at the top of this handler or adds to the count.
            target.damage(baseEnhancedDamage);

            hits.put(id, 0);
        }
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();

        // The swap must be made while sneaking. The support abilities react to the swap without
        // sneaking, so the same key is split between primary and support.
        if (player.isSneaking()) {
            if (hasThunderEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "thunder", 1)) {
                // Cancelling stops the hand items from actually swapping. When the ability does
                // not fire, the swap goes ahead normally.
                event.setCancelled(true);
                activateThunder(player);
            }
        }
    }

    private boolean hasThunderEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("thunder");
    }

    private boolean hasThunderSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("thunderspark");
    }



    public void activateThunder(Player player) {
        UUID playerUUID = player.getUniqueId();

        // Checked again because this public method can be called without going through the swap
        // handler.
        if (!Cooldowns.isOnCooldown(playerUUID, "thunder", 1)) {
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5, 1);
            // While the slot holds "thunderspark", hasThunderEquipped is false, so the ten-hit
            // counter pauses for the spark.
            infuse.setInfuse(player.getUniqueId(), "thunderspark");
            Cooldowns.setDuration(player.getUniqueId(), "thunderspark", 10, 1);
            Cooldowns.setCooldown(player.getUniqueId(), "thunder", 130, 1);

            new BukkitRunnable() {
                int ticksElapsed = 0;

                @Override
                public void run() {
                    // Runs at ticks 0, 60, 120 and 180 after activation, with ticksElapsed going
                    // 0, 60, 120, 180, 240. The fifth run sees 240 >= 200 and cancels, so there
                    // are four pulses.
                    if (ticksElapsed >= 200) {
                        cancel();
                        return;
                    }

                    // getNearbyEntities takes half-extents, so this is a box reaching 16 blocks
                    // each way from the caster, vertically too.
                    for (Entity entity : player.getNearbyEntities(16, 16, 16)) {
                        if (entity instanceof LivingEntity target && !entity.equals(player)) {
                            if (target instanceof Player targetPlayer && isTeammate(targetPlayer, player)) continue;

                            target.getWorld().strikeLightning(target.getLocation());
                            target.getWorld().spawnParticle(
                                    Particle.DUST,
                                    target.getLocation().add(0, 1, 0),
                                    10,
                                    0.5, 0.5, 0.5, 0,
                                    new Particle.DustOptions(Color.YELLOW, 1.5f)
                            );

                            target.damage(2);

                            double multiplier = 1.5;
                            // Deals 1.5 times whatever getLastDamage reports after the calls
                            // above; if that is the 2 just dealt, this adds 3.
                            target.damage(target.getLastDamage() * multiplier);
                        }
                    }

                    ticksElapsed += 60;
                }
            }.runTaskTimer(plugin, 0, 60);

            // The 200 ticks match the pulse task's limit. The revert runs only if "thunderspark"
            // is still held, so a value set in between is kept.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (hasThunderSparkEquipped(player)) {
                    infuse.setInfuse(player.getUniqueId(), "thunder");
                }
            }, 200);
        }
    }

    private boolean isTeammate(Player player, Player caster) {
        return trustManager.isTrusted(player, caster);
    }

    public static ItemStack createThunder() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§eThunder Effect";
            // applyHexColors rewrites only "§#" followed by six hex digits; this name uses a
            // legacy code, so it comes back unchanged.
            effectName = applyHexColors(effectName);
            meta.setDisplayName(effectName);

            List<String> lore = List.of(
                    "§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:",
                    "",
                    "§e⚡§7 Strikes attacked players with §6Lightning",
                    "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "",
                    "§e⚡§7 Smite enemies within a 16 block radius",
                    "",
                    "§8Duration: §310s §8Cooldown: §3120s"
            );

            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB(255, 255, 0));
            meta.setLore(lore);

            meta.setCustomModelData(9);

            effect.setItemMeta(meta);
        }

        return effect;
    }

    private static String applyHexColors(String text) {
        // Example: "§#FFAA00Hi" yields group "FFAA00", which is replaced by the Bungee ChatColor
        // string for that colour, and appendTail then copies "Hi".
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
