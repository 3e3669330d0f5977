/*
 * Implements the fire support ability on the second infuse slot, which holds "fire" or, during the
 * spark, "firespark". A per-tick task keeps Fire Resistance on the holder and moves the base
 * attack damage between 1 and 2 depending on whether the player is burning or in lava. During the
 * spark it also adds strong Regeneration in that state. While the spark lasts, the hit listener
 * sets targets that are not trusted players on fire. Swapping hands without sneaking starts the
 * spark, records duration and cooldown in Cooldowns and schedules a return to "fire" after 600
 * ticks.
 */
package org.brarevia.Abilities.Supports;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;
import org.brarevia.Trust.TrustManager;

public class Fire implements Listener {
    private final Infuse plugin;
    private final InfuseManager infuse;
    private final TrustManager trustManager;

    public Fire(Infuse plugin, InfuseManager infuse, TrustManager trustManager) {
        this.plugin = plugin;
        this.infuse = infuse;
        this.trustManager = trustManager;
        // The timer is scheduled first, but its first run comes on a later tick, so resetSparks
        // finishes before any passive check.
        startPassiveTask();
        resetSparks();
    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getSecondInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("firespark")) {
                infuse.setSecondInfuse(player.getUniqueId(), "fire");
            }
        }
    }

    private void startPassiveTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Evaluated every tick for every online player; nothing happens unless one of
                    // the two fire values is held.
                    FirePassives(player, null);
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();

        // Plain swap without sneaking, the same trigger the other support ability uses.
        if (!player.isSneaking()) {
            if (hasFireEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "fire", 2)) {
                event.setCancelled(true);
                activateFire(player);
            }
        }
    }

    private boolean hasFireEquipped(Player player) {
        String currenteffect = infuse.getSecondInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("fire");
    }

    private boolean hasFireSparkEquipped(Player player) {
        String currenteffect = infuse.getSecondInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("firespark");
    }

    private boolean isTeammate(Player player, Player caster) {
        return trustManager.isTrusted(player, caster);
    }

    public void FirePassives(Player player, Object event) {
        if (hasFireEquipped(player) || hasFireSparkEquipped(player)) {

            // 40 ticks of amplifier 0, renewed every tick so it does not lapse while equipped.
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 40, 0, false, false));
            // Base attack damage toggles between 1 (not burning) and 2 (burning or in lava)
            if (!player.isInLava() && player.getFireTicks() <= 0 && player.getLocation().getBlock().getType() != Material.LAVA) {
                AttributeInstance attackAttribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
                if (attackAttribute != null) {
                    double currentAttack = attackAttribute.getBaseValue();
                    // Only the exact values 1 and 2 are toggled. Any other base value, such as one
                    // set elsewhere, is left untouched. A drain restores the base value when the
                    // infuse is removed.
                    if (currentAttack == 2) {
                        attackAttribute.setBaseValue(1);
                    }
                }
            } else {
                // Reached when any of the three checks fails: in lava, fire ticks above 0, or lava
                // at the feet block.
                AttributeInstance attackAttribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
                if (attackAttribute != null) {
                    double currentAttack = attackAttribute.getBaseValue();
                    if (currentAttack == 1) {
                        attackAttribute.setBaseValue(2);
                    }
                }

                // Regeneration amplifier 4 is given only in this burning branch and only while
                // "firespark" is held, renewed each tick.
                if (hasFireSparkEquipped(player)) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 4, false, false));
                }
            }
        }
    }

    @EventHandler
    public void onPlayerHit(EntityDamageByEntityEvent event) {
        // Only a Player holding "firespark" ignites targets; the plain "fire" value does nothing
        // here.
        if (event.getDamager() instanceof Player attacker && hasFireSparkEquipped(attacker)) {
            if (event.getEntity() instanceof LivingEntity target) {

                // Trusted players are left unlit; other players and non-player living entities are
                // ignited.
                if (target instanceof Player targetPlayer && isTeammate(targetPlayer, attacker)) return;

                // 100 ticks is 5 seconds at 20 ticks per second. setFireTicks replaces the
                // target's current value rather than adding to it.
                target.setFireTicks(100);
            }
        }
    }
    
    public void activateFire(Player player) {
        // Checked again because this public method can be called directly.
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "fire", 2)) {
            infuse.setSecondInfuse(player.getUniqueId(), "firespark");

            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5, 1);
            Cooldowns.setDuration(player.getUniqueId(), "firespark", 30, 2);
            Cooldowns.setCooldown(player.getUniqueId(), "fire", 90, 2);

            // 600 ticks is 30 seconds at 20 ticks per second. The revert applies only if
            // "firespark" is still held, so a value set in between is kept.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (hasFireSparkEquipped(player)) {
                    infuse.setSecondInfuse(player.getUniqueId(), "fire");
                }
            }, 600);
        }
    }

    public static ItemStack createFire() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§6Fire Effect";
            // This name has no "§#" sequence, so applyHexColors returns it unchanged.
            effectName = applyHexColors(effectName);
            meta.setDisplayName(effectName);

            List<String> lore = List.of(
                    "§9sᴜᴘᴘᴏʀᴛ ᴇғғᴇᴄᴛ:",
                        "",
                        "§6🔥§7 Grants Fire Resistance",
                        "§6🔥§7 +1 Attack Damage while §6on fire",
                        "",
                        "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                        "",
                        "§6🔥§7 Regenerate health while §6on fire",
                        "§6🔥§7 Inflict fire on players",
                        "",
                        "§8Duration: §930s §8Cooldown: §960s"
                    );

            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB(255, 165, 0));

            meta.setLore(lore);
            meta.setCustomModelData(11);

            effect.setItemMeta(meta);
        }

        return effect;
    }

    private static String applyHexColors(String text) {
        // Each "§#" followed by six hex digits becomes the Bungee ChatColor string for that
        // colour, and appendTail copies the remaining text.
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
