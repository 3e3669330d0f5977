/*
 * Gives players whose infuse is "feather" or "featherspark" immunity to fall damage, and lets a
 * sneaking hand swap in the "feather" state trigger a spark. The spark sets the infuse to
 * "featherspark", launches the player with strong levitation, records a 6-second duration and
 * 48-second cooldown, and schedules a revert to "feather" after 120 ticks. Because fall immunity
 * also covers "featherspark", the player lands safely from the launch. The constructor reverts
 * leftover spark states, and a static factory builds the matching potion item.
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
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;

public class Feather implements Listener {
    private final Infuse plugin;
    private final InfuseManager infuse;

    public Feather(Infuse plugin, InfuseManager infuseManager) {
        this.plugin = plugin;
        this.infuse = infuseManager;

        resetSparks();
    }

    /**
     * Players left in "featherspark" would have no pending revert from this instance and could not
     * trigger again, so they are put back to "feather".
     */
    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("featherspark")) {
                infuse.setInfuse(player.getUniqueId(), "feather");
            }
        }
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // Only plain "feather" can trigger, which blocks re-triggering during the spark.
        // Cancelling the event keeps the hand items from swapping.
        if (player.isSneaking() && hasFeatherEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "feather", 1)) {
            event.setCancelled(true);
            activateFeather(player);
        }
    }

    private boolean hasFeatherEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("feather");
    }

    private boolean hasFeatherSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("featherspark");
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        // Non-player entities are ignored before the cast.
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();

        if (hasFeatherEquipped(player) || hasFeatherSparkEquipped(player)) {
            // Only FALL damage is cancelled. Other causes still hurt feather players.
            if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
                event.setCancelled(true);
            }
        }
    }

    public void activateFeather(Player player) {
        // Checked again here because the method is public and can be called directly.
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "feather", 1)) {
            infuse.setInfuse(player.getUniqueId(), "featherspark");
            // Amplifier 60 is level 61 levitation for 20 ticks, a one-second upward surge, with
            // particles hidden.
            player.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 20, 60, false, false));
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5f, 1f);
            // The 6-second duration matches the 120-tick revert below.
            Cooldowns.setDuration(player.getUniqueId(), "featherspark", 6, 1);
            Cooldowns.setCooldown(player.getUniqueId(), "feather", 48, 1);

            // 120 ticks is 6 seconds. The revert happens only if the player is still in spark, so
            // an infuse changed meanwhile is kept.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (hasFeatherSparkEquipped(player)) {
                    infuse.setInfuse(player.getUniqueId(), "feather");
                }
            }, 120);
        }
    }


    //effect item

    public static ItemStack createFeather() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();
        if(meta != null) {
            // The "§#BEA3CA" prefix is turned into a hex color by applyHexColors before the name
            // is set.
            String effectName = "§#BEA3CAFeather Effect";
            effectName = applyHexColors(effectName);
            meta.setDisplayName(effectName);
            List<String> lore = List.of(
                    "§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:",
                    "",
                    "§f☂§7 No fall damage",
                    "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "",
                    "§f☂§7 Burst of Levitation XXX",
                    "",
                    "§8Duration: §36s §8Cooldown: §345s"
            );
            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB
                    (255, 255, 255));
            meta.setLore(lore);
            // Custom model data 2 marks this item, while the ender item uses 6.
            meta.setCustomModelData(2);
            effect.setItemMeta(meta);
        }
        return effect;
    }

    /**
     * For example, "§#BEA3CAFeather Effect" becomes the chat color sequence for #BEA3CA followed
     * by "Feather Effect". Text without the pattern is returned unchanged.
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
