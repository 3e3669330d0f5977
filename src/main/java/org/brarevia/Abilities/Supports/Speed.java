package org.brarevia.Abilities.Supports;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;

/**
 * Listener for the speed support infuse. "speed" is the resting state and "speedspark" is the
 * short dash state; both grant the Speed passive.
 */
public class Speed implements Listener {

    private final Infuse plugin;
    private final InfuseManager infuse;

    public Speed(Infuse plugin, InfuseManager infuse) {
        this.plugin = plugin;
        this.infuse = infuse;
        startPassiveTask();
        resetSparks();
    }

    /**
     * Clears any "speedspark" left over before this instance existed, since its delayed reset task
     * is not restored.
     */
    private void resetSparks() {
        /*  Reset any sparks still active from before this listener was created
         *  back to the plain speed infuse.
         */

        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getSecondInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("speedspark")) {
                infuse.setSecondInfuse(player.getUniqueId(), "speed");
            }
        }
    }

    private void startPassiveTask() {
        /*  Use BukkitRunnable to run the passive task every tick
         *  so the speed passives are applied to every online player
         */

        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // The event argument is unused, so null is passed.
                    SpeedPassives(player, null);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);  // Run every tick
    }


    @EventHandler
    // Listen for player swap hand item event
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {

        Player player = event.getPlayer();

        // Check if the player is not sneaking
        if (!player.isSneaking()) {
            // Check if the player has the speed infuse equipped
            if (hasSpeedEquipped(player)) {
                // Check if the ability is on cooldown
                if (!Cooldowns.isOnCooldown(player.getUniqueId(), "speed", 2)) {
                    // Cancel the event and call activateSpeed method
                    event.setCancelled(true);
                    activateSpeed(player);
                }
            }
        }
    }

    private boolean hasSpeedEquipped(Player player) {
        // Get the current infused effect of the player
        String currenteffect = infuse.getSecondInfuse(player.getUniqueId());

        // Check if the current effect is not null and if it matches the effect name
        return currenteffect != null && currenteffect.equals("speed");
    }

    private boolean hasSpeedSparkEquipped(Player player) {
        // Get the current infused effect of the player
        String currenteffect = infuse.getSecondInfuse(player.getUniqueId());

        // Check if the current effect is not null and if it matches the effect name
        return currenteffect != null && currenteffect.equals("speedspark");
    }

    public void SpeedPassives(Player player, Object event) {
        // Check if the player has the speed or speedspark infuse equipped
        if (hasSpeedEquipped(player) || hasSpeedSparkEquipped(player)) {
            // Add the speed effect to the player
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1, false, false));
        }
    }

    public void activateSpeed(Player player) {
        // Check if speed is on cooldown
        if(!Cooldowns.isOnCooldown(player.getUniqueId(), "speed", 2)) {
            // Set the infuse to speedspark
            infuse.setSecondInfuse(player.getUniqueId(), "speedspark");
            // The direction is normalized, so the launch speed is always 2.5 regardless of pitch.
            Vector direction = player.getEyeLocation().getDirection().normalize();

            double playerVelocityMultiplier = 2.5;
            player.setVelocity(direction.clone().multiply(playerVelocityMultiplier));

            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5f, 1f);

            Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(230, 220, 170), 1.5f);

            // Track the last known location
            Location[] lastLoc = new Location[]{player.getLocation().clone()};
            int[] ticks = new int[]{0};

            // Runs every tick on the region scheduler at the launch location to draw the dash
            // trail.
            Bukkit.getRegionScheduler().runAtFixedRate(plugin, player.getLocation(), task -> {
                if (!player.isOnline()) {
                    task.cancel();
                    return;
                }

                Location loc = player.getLocation();
                double dist = lastLoc[0].distance(loc);

                // Tiny movements under 0.1 blocks draw nothing and do not advance lastLoc, so
                // small jitter is skipped.
                if (dist > 0.1) {
                    // Player moved — fill gap between last and current
                    Vector step = loc.toVector().subtract(lastLoc[0].toVector()).normalize().multiply(0.3);
                    Location particleLoc = lastLoc[0].clone();

                    // Places particles every 0.3 blocks along the gap. For example, a 1.0-block
                    // gap gives steps at d = 0, 0.3, 0.6 and 0.9, which is 4 particle bursts.
                    for (double d = 0; d <= dist; d += 0.3) {
                        particleLoc.add(step);
                        player.getWorld().spawnParticle(Particle.DUST, particleLoc, 5, 0.1, 0.05, 0.1, 0.05, dust);
                    }

                    lastLoc[0] = loc.clone();
                }

                // Cancel after landing, or after 5 seconds for a dash that ends in water or flight
                if ((ticks[0]++ >= 3 && player.isOnGround()) || ticks[0] > 100) {
                    task.cancel();
                }
            }, 1L, 1L);

            // The spark lasts 1 s and the cooldown 16 s, both in slot 2, the support slot.
            Cooldowns.setDuration(player.getUniqueId(), "speedspark", 1, 2);
            // Set the cooldown
            Cooldowns.setCooldown(player.getUniqueId(), "speed", 16, 2);

            // After 1 second, reset the infuse
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Reverts to "speed" after 20 ticks only if the spark is still the equipped
                // infuse.
                if (hasSpeedSparkEquipped(player)) {
                    infuse.setSecondInfuse(player.getUniqueId(), "speed");
                }
            }, 20L); // 20 ticks = 1 second
        }
    }

    public static ItemStack createSpeed() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§#E8BD74Speed Effect";
            effectName = applyHexColors(effectName);
            meta.setDisplayName(effectName);

            List<String> lore = List.of(
                    "§9sᴜᴘᴘᴏʀᴛ ᴇғғᴇᴄᴛ:",
                    "",
                    "§f«§7 Grants Speed II",
                    "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "",
                    "§f«§7 Dash foward",
                    "",
                    "§8Duration: §91s §8Cooldown: §915s"
            );

            meta.addItemFlags(
                    ItemFlag.HIDE_ADDITIONAL_TOOLTIP
            );

            meta.setColor(Color.AQUA);
            meta.setLore(lore);
            meta.setCustomModelData(12);
            effect.setItemMeta(meta);
        }
        return effect;
    }

    /**
     * Same hex conversion as in Ocean: "§#E8BD74" becomes the BungeeCord color for #E8BD74, and
     * other text is unchanged.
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
