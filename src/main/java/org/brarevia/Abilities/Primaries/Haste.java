/*
 * Gives players whose infuse is "haste" the Haste II effect. It raises any pickaxe a haste or
 * hastespark player holds in the main hand to Fortune IV and records the pickaxe's earlier level
 * in its persistent data. A per-tick timer handles both the effect and the fortune swap. When a
 * player with neither infuse holds such a pickaxe, the timer gives it back its recorded level.
 * Sneaking while pressing swap-hands switches to "hastespark" for 600 ticks with a very high Haste
 * amplifier, and a delayed task switches back. createHaste builds the matching potion item.
 */
package org.brarevia.Abilities.Primaries;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;

public class Haste implements Listener {

    private final Infuse plugin;
    private final InfuseManager infuse;
    /**
     * This key, named "fortune" under the plugin's namespace, holds a pickaxe's Fortune level from
     * before haste raised it; the value is 0 for an unenchanted pickaxe.
     */
    private final NamespacedKey fortuneKey;

    public Haste(Infuse plugin, InfuseManager infuse) {
        this.plugin = plugin;
        this.infuse = infuse;
        this.fortuneKey = new NamespacedKey(plugin, "fortune");

        startPassiveTask();
        // Turns any online "hastespark" back into "haste", so no player keeps a spark whose revert
        // task this instance never scheduled.
        resetSparks();

    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("hastespark")) {
                infuse.setInfuse(player.getUniqueId(), "haste");
            }
        }
    }

    private void startPassiveTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {

                    // Only the main hand is checked, so a raised pickaxe keeps Fortune IV until a
                    // player with neither infuse holds it in the main hand.
                    if (!hasHasteEquipped(player) && !hasHasteSparkEquipped(player)) {
                        restoreFortune(player.getInventory().getItemInMainHand());
                        continue;
                    }
                    ItemStack mainHand = player.getInventory().getItemInMainHand();
                    // This only affects "haste"; during spark, the Haste effect comes from the
                    // 600-tick effect granted at activation.
                    HastePassives(player);
                    // The check for a level below 4 stops the enchantment being rewritten every
                    // tick. The pickaxe's own level is kept on it, so that it gets that level back
                    // once a player without haste holds it.
                    if (isPickaxe(mainHand) && mainHand.getEnchantmentLevel(Enchantment.FORTUNE) < 4) {
                        // Example: a Fortune II pickaxe stores 2 and becomes IV, while an
                        // unenchanted one stores 0. A pickaxe already at IV or higher is skipped
                        // and nothing is stored, so a level is recorded at most once.
                        ItemMeta meta = mainHand.getItemMeta();
                        meta.getPersistentDataContainer().set(fortuneKey, PersistentDataType.INTEGER, mainHand.getEnchantmentLevel(Enchantment.FORTUNE));
                        mainHand.setItemMeta(meta);
                        mainHand.addUnsafeEnchantment(Enchantment.FORTUNE, 4);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L); // Every tick
    }

    /**
     * Amplifier 1 is Haste II. The 40-tick duration is renewed every tick by the timer.
     */
    public void HastePassives(Player player) {
        if (hasHasteEquipped(player)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 40, 1, false, false));
        }
    }

    /** Gives a pickaxe that haste raised to Fortune IV its own level back. */
    private void restoreFortune(ItemStack item) {
        if (!isPickaxe(item)) return;
        ItemMeta meta = item.getItemMeta();
        Integer level = meta.getPersistentDataContainer().get(fortuneKey, PersistentDataType.INTEGER);
        // If no level is stored, haste never raised this pickaxe, so its own Fortune is left
        // untouched.
        if (level == null) return;
        // The key is removed along with the enchantment. A stored 0 leaves the pickaxe with no
        // Fortune, and a stored 3 gives it Fortune III back.
        meta.getPersistentDataContainer().remove(fortuneKey);
        item.setItemMeta(meta);
        item.removeEnchantment(Enchantment.FORTUNE);
        if (level > 0) item.addUnsafeEnchantment(Enchantment.FORTUNE, level);
    }

    /**
     * A null item counts as not a pickaxe, so callers can pass whatever the hand holds.
     */
    private boolean isPickaxe(ItemStack item) {
        if (item == null) return false;

        Material type = item.getType();
        return type == Material.WOODEN_PICKAXE ||
                type == Material.STONE_PICKAXE ||
                type == Material.IRON_PICKAXE ||
                type == Material.GOLDEN_PICKAXE ||
                type == Material.DIAMOND_PICKAXE ||
                type == Material.NETHERITE_PICKAXE;
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // Only the plain "haste" infuse can trigger this, so the spark cannot be re-triggered
        // while it is active. In every other case the swap goes ahead.
        if (player.isSneaking() && hasHasteEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "haste", 1)) {
            event.setCancelled(true);
            activateHaste(player);
        }
    }

    private boolean hasHasteEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("haste");
    }

    private boolean hasHasteSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());
        return currenteffect != null && currenteffect.equals("hastespark");
    }

    public void activateHaste(Player player) {
        // The cooldown is checked again because this public method can be called directly.
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "haste", 1)) {
            infuse.setInfuse(player.getUniqueId(), "hastespark");
            // The 600-tick effect lasts 30 s, the same as the spark duration of 30 and the
            // 600-tick revert below, so the effect ends on its own when the infuse reverts.
            player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 600, 255, false, false));
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5, 1);
            Cooldowns.setDuration(player.getUniqueId(), "hastespark", 30, 1);
            Cooldowns.setCooldown(player.getUniqueId(), "haste", 105, 1);
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The infuse reverts only if it is still "hastespark", so an infuse that changed
                // in the meantime is kept.
                if (hasHasteSparkEquipped(player)) {
                    infuse.setInfuse(player.getUniqueId(), "haste");

                }
            }, 600L);
        }

    }

    /**
     * This method is static and needs no listener instance. The meta is only filled in when the
     * item provides one.
     */
    public static ItemStack createHaste() {

        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§6Haste Effect";
            effectName = applyHexColors(effectName); // Apply the hex colors
            meta.setDisplayName(effectName); // Display name of the item

            List<String> lore = List.of(
                    "§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:",
                    "", // Spacer
                    "§e⛏§7 Grants Haste II and Fortune IV",
                    "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "", // Spacer
                    "§e⛏§7 Upgrades Haste II to Instamine",
                    "",
                    "§8Duration: §930s §8Cooldown: §975s"
            );
            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB(255, 204, 51));
            meta.setLore(lore); // Lore for the item
            meta.setCustomModelData(5); // Custom model data
            effect.setItemMeta(meta);
        }

        return effect;
    }

    /**
     * Replaces each "§#RRGGBB" with the BungeeCord hex colour for "#RRGGBB". Because the name
     * passed in has no such sequence, it comes back unchanged.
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
