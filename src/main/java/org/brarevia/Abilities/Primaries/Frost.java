/*
 * Gives players whose infuse is "frost" speed on ice and snow, plus a chance on each hit to
 * frostbite the target, which marks it as frosted and adds bonus damage. Sneaking while pressing
 * the swap-hands key switches the infuse to "frostspark" for 400 ticks; during that time every hit
 * frostbites and the bonus is larger. A per-tick timer applies the movement passives. The damage
 * listener writes and reads the frosted map, and a delayed task turns the spark back into frost.
 * createFrost builds the potion item that represents this infuse.
 */
package org.brarevia.Abilities.Primaries;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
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

public class Frost implements Listener {

    private final Infuse plugin;
    private final InfuseManager infuse;
    private final TrustManager trustManager;

    /**
     * Maps an entity's UUID to the millisecond time of its last frostbite. An entry is removed
     * only when isFrosted finds it older than 5000 ms, so entities that are never checked again
     * stay in the map.
     */
    private HashMap<UUID, Long> frosted = new HashMap<>();

    public Frost(Infuse plugin, InfuseManager infuse, TrustManager trustManager) {
        this.plugin = plugin;
        this.infuse = infuse;
        this.trustManager = trustManager;

        startPassiveTask();
        // Turns any online "frostspark" back into "frost", so no player keeps a spark whose revert
        // task this instance never scheduled.
        resetSparks();
    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("frostspark")) {
                infuse.setInfuse(player.getUniqueId(), "frost");
            }
        }
    }

    /**
     * Starts with no delay and repeats every tick for as long as the plugin runs; each run checks
     * every online player.
     */
    private void startPassiveTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers() ) {
                    FrostPassives(player, null);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L); // Every tick
    }

    public void FrostPassives(Player player, Object event) {

        // The movement bonus applies to the plain infuse and to the spark alike.
        if (!hasFrostEquipped(player) && !hasFrostSparkEquipped(player)) return;

        // The block under the feet decides the ice and snow-block bonus. A snow layer occupies the
        // player's own block space, so it is read from the block at the feet instead.
        Block blockBelow = player.getLocation().subtract(0, 1, 0).getBlock();
        Material type = blockBelow.getType();

        Block snowLayer = player.getLocation().getBlock();
        Material layer = snowLayer.getType();

        // Amplifier 9 is Speed X. The 40-tick duration is renewed every tick, so the effect lasts
        // while the player stays on ice and runs out within 2 s after leaving it.
        if (type == Material.ICE || type == Material.PACKED_ICE || type == Material.BLUE_ICE || type == Material.FROSTED_ICE) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 9, false, false));
        }
        if (type == Material.SNOW_BLOCK) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 2, false, false));
        }
        // This check is independent of the ones above, so a snow layer lying over ice triggers
        // both addPotionEffect calls in the same tick.
        if (layer == Material.SNOW) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 2, false, false));
        }
    }


    @EventHandler
    public void onHit(EntityDamageByEntityEvent e) {

        // Only attacks made directly by a player count, and only living targets can be
        // frostbitten.
        if (!(e.getDamager() instanceof Player)) return;
        if (!(e.getEntity() instanceof LivingEntity)) return;
        Player p = (Player) e.getDamager();
        LivingEntity victim = (LivingEntity) e.getEntity();

        // Players trusted through the TrustManager take neither frostbite nor bonus damage. The
        // victim is passed first and the attacker second.
        if (victim instanceof Player targetPlayer && isTeammate(targetPlayer, p)) {
            return;
        }

        // Spark frostbites before it checks, so isFrosted is always true here and every hit gains
        // 2.5; for example, a 6-damage hit becomes 8.5.
        if (hasFrostSparkEquipped(p)) {
            frostbite(victim);
            if (isFrosted(victim)) {
                e.setDamage(e.getDamage() + 2.5);
            }

        } else if (hasFrostEquipped(p)) {
            // There is a 10% chance to frostbite. The frosted check below runs even when the roll
            // fails, so a target frostbitten within the last 5 s still takes the extra 1 damage.
            if (Math.random() < 0.10) {
                frostbite(victim);
            }
            if (isFrosted(victim)) {
                e.setDamage(e.getDamage() + 1);
            }
        }
    }

    /**
     * Each hit that frostbites restarts the 5 s window. It also sets 100 freeze ticks, which is 5
     * s at 20 ticks per second.
     */
    private void frostbite(LivingEntity e) {
        frosted.put(e.getUniqueId(), System.currentTimeMillis());
        e.setFreezeTicks(100);
    }

    /**
     * The window is strict: a target frostbitten at t=0 is still frosted at 5000 ms, but is
     * dropped from the map and reported as not frosted at 5001 ms.
     */
    private boolean isFrosted(LivingEntity e) {
        if (!frosted.containsKey(e.getUniqueId())) return false;
        long time = frosted.get(e.getUniqueId());
        if (System.currentTimeMillis() - time > 5000) {
            frosted.remove(e.getUniqueId());
            return false;
        }
        return true;
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // The swap is cancelled only when the ability actually fires. Otherwise the hand items
        // swap as usual, and a player already in spark (infuse "frostspark") cannot trigger it
        // again.
        if (player.isSneaking() && hasFrostEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "frost", 1)) {
            event.setCancelled(true);
            activateFrost(player);
        }
    }

    private boolean hasFrostEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("frost");
    }

    private boolean hasFrostSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());


        return currenteffect != null && currenteffect.equals("frostspark");
    }

    private boolean isTeammate(Player player, Player caster) {
        return trustManager.isTrusted(player, caster);
    }

    /**
     * The cooldown is checked again here because this public method can be called without going
     * through the swap handler.
     */
    public void activateFrost(Player player) {
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "frost", 1)) {
            infuse.setInfuse(player.getUniqueId(), "frostspark");
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5, 1);
            // Cooldowns takes seconds: 20 s of spark matches the 400-tick revert
            // below. The 95 s cooldown does not match the 75 s shown in the lore.
            Cooldowns.setDuration(player.getUniqueId(), "frostspark", 20, 1);
            Cooldowns.setCooldown(player.getUniqueId(), "frost", 95, 1);

            // Reset to normal frost after the duration
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The infuse reverts only if it is still "frostspark", so an infuse changed during
                // the 20 s is left as it is.
                if (hasFrostSparkEquipped(player)) {
                    infuse.setInfuse(player.getUniqueId(), "frost");
                }
            }, 400L); // 400 ticks = 20 seconds
        }
    }

    /**
     * This method is static and needs no listener instance. The meta is only filled in when the
     * item provides one.
     */
    public static ItemStack createFrost() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            // The name holds no "§#" sequence, so applyHexColors returns it unchanged; the lore is
            // not passed through it at all.
            String effectName = "§bFrost Effect";
            effectName = applyHexColors(effectName);
            meta.setDisplayName(effectName); // Display name of the item
            List<String> lore = List.of(
                    "§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:",
                    "", // Spacer
                    "§b❄§7 Speed X on §3Ice §7& §oSpeed III §r§7on §bSnow",
                    "§b❄§7 10% chance to Inflict §bFrostbite",
                    "§b❄§7 +1 Attack damage on frosted enemies",
                    "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "", // Spacer
                    "§b❄§7 100% chance to Inflict §bFrostbite",
                    "§b❄§7 +2.5 Atttack damage on frosted enemies",
                    "",
                    "§8Duration: §320s §8Cooldown: §375s"
            );
            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB(0, 255, 255));
            meta.setLore(lore); // Lore for the item
            meta.setCustomModelData(3); // Custom model data
            effect.setItemMeta(meta);
        }

        return effect;
    }

    /**
     * Replaces each "§#RRGGBB" with the BungeeCord hex colour for "#RRGGBB". For example,
     * "§#00FFFF" becomes ChatColor.of("#00FFFF"). Text with no match is copied through whole by
     * appendTail.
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
