package org.brarevia.Abilities.Supports;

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

/**
 * Listener for the ocean support infuse. "ocean" is the resting state and "oceanspark" is the
 * active ability state; both grant the passives.
 */
public class Ocean implements Listener {

    private final Infuse plugin;
    private final InfuseManager infuse;

    public Ocean(Infuse plugin, InfuseManager infuse) {
        this.plugin = plugin;
        this.infuse = infuse;
        // The passive task starts before the spark reset. Both run on the calling thread, so no
        // passive tick runs between them.
        startPassiveTask();
        resetSparks();
    }

    /**
     * A leftover "oceanspark" would otherwise never be cleared, because the delayed reset task
     * from activateOcean does not survive a new listener instance.
     */
    private void resetSparks() {
        /*  Reset any sparks still active from before this listener was created
         *  back to the plain ocean infuse.
         */

        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getSecondInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("oceanspark")) {
                infuse.setSecondInfuse(player.getUniqueId(), "ocean");
            }
        }
    }

    private void startPassiveTask() {
        /*  Use BukkitRunnable to run the passive task every tick
         *  so the ocean passives are applied to every online player
         */

        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // The event argument is unused, so null is passed.
                    OceanPassives(player, null);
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
            // Check if the player has the ocean infuse equipped
            if (hasOceanEquipped(player)) {
                // Check if the ability is on cooldown
                if (!Cooldowns.isOnCooldown(player.getUniqueId(), "ocean", 2)) {
                    // Cancel the event and call activateOcean method
                    event.setCancelled(true);
                    activateOcean(player);
                }
            }
        }
    }

    private boolean hasOceanEquipped(Player player) {
        // Get the current infused effect of the player
        String currenteffect = infuse.getSecondInfuse(player.getUniqueId());

        // Check if the current effect is not null and if it matches the effect name
        return currenteffect != null && currenteffect.equals("ocean");
    }

    private boolean hasOceanSparkEquipped(Player player) {
        // Get the current infused effect of the player
        String currenteffect = infuse.getSecondInfuse(player.getUniqueId());

        // Check if the current effect is not null and if it matches the effect name
        return currenteffect != null && currenteffect.equals("oceanspark");
    }

    /**
     * Called every tick. Each effect lasts 40 ticks, so it is refreshed long before expiring and
     * never flickers off.
     */
    public void OceanPassives(Player player, Object event) {
        // Check if the player has the ocean or ocean spark infuse equipped
        if (hasOceanEquipped(player) || hasOceanSparkEquipped(player)) {
            // Add the Dolphin's Grace and Conduit Power effects to the player
            player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 40, 0, false, false));
            player.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, 40, 0, false, false));

            // Check if the player is out of water
            if (!player.isInWater() && player.getLocation().getBlock().getType() != Material.WATER) {

                AttributeInstance attackAttribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
                if (attackAttribute != null) {
                    // Get current attack damage and modify it
                    double currentAttack = attackAttribute.getBaseValue();  // Get the base attack damage
                    // Only lower it if it is at the boosted value
                    if(currentAttack == 3) {
                        attackAttribute.setBaseValue(1);  // Remove the +2 bonus while out of water
                    }
                }
            } else {
                // Player is in water, apply the attack damage bonus
                AttributeInstance attackAttribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
                if (attackAttribute != null) {
                    // Get current attack damage and modify it
                    double currentAttack = attackAttribute.getBaseValue();  // Get the base attack damage
                    // Only raise it if it is at the base value
                    if(currentAttack == 1) {
                        attackAttribute.setBaseValue(3);  // +2 attack damage
                    }
                }

                // Add Regeneration effect if player has the oceanspark infuse equipped
                if (hasOceanSparkEquipped(player)) {
                    // Amplifier 4 is Regeneration V. It is only granted in water while the spark
                    // is active.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 4, false, false));
                }
            }
        }
    }

    /**
     * The cooldown is checked again here because this method is public and may be called without
     * the event guard.
     */
    public void activateOcean(Player player) {
        // Check if ocean is on cooldown
        if(!Cooldowns.isOnCooldown(player.getUniqueId(), "ocean", 2)) {
            // Set the second infuse of the player to oceanspark
            infuse.setSecondInfuse(player.getUniqueId(), "oceanspark");
            // Play a sound effect
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5f, 1f);
            // Set the duration of the oceanspark infuse to 30 seconds
            Cooldowns.setDuration(player.getUniqueId(), "oceanspark", 30, 2);
            // Set the cooldown of the ocean infuse to 95 seconds
            Cooldowns.setCooldown(player.getUniqueId(), "ocean", 95, 2);

            // Schedule a task to remove the oceanspark infuse after 30 seconds
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The reset only happens if the spark is still equipped after 600 ticks. If the
                // infuse changed in the meantime, it is left as is.
                if (hasOceanSparkEquipped(player)) {
                    // Reset the second infuse of the player to ocean
                    infuse.setSecondInfuse(player.getUniqueId(), "ocean");
                }
            }, 600L); // 600 ticks = 30 seconds
        }
    }

    /**
     * Builds the display potion. The item stays a plain potion if there is no meta.
     */
    public static ItemStack createOcean() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§9Ocean Effect";
            effectName = applyHexColors(effectName);
            meta.setDisplayName(effectName);

            List<String> lore = List.of(
                    "§9sᴜᴘᴘᴏʀᴛ ᴇғғᴇᴄᴛ:",
                    "",
                    "§9🫧§7 Grants Dolphin's Grace",
                    "§9🫧§7 Grants Conduit Power",
                    "§9🫧§7 +2 Attack Damage while §9in water",
                    "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "",
                    "§9🫧§7 Regenerate health while §9in water",
                    "",
                    "§8Duration: §330s §8Cooldown: §345s"
            );

            meta.addItemFlags(
                    ItemFlag.HIDE_ADDITIONAL_TOOLTIP
            );

            meta.setColor(Color.fromRGB(0, 0, 255));
            meta.setLore(lore);
            meta.setCustomModelData(12);
            effect.setItemMeta(meta);
        }
        return effect;
    }

    /**
     * Replaces each "§#RRGGBB" with the BungeeCord hex color code. For example, "§#E8BD74Speed"
     * becomes the hex color followed by "Speed". Text without that pattern is returned unchanged.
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
