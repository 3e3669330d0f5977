/*
 * Keeps players whose infuse string is "invis" or "invisspark" invisible, and lets a sneaking
 * "invis" player start a 30 s spark by swapping hands. During the spark the player's infuse string
 * is "invisspark". A one-second timer blinds and darkens untrusted players within 16 blocks, and
 * pearl throws within 16 blocks of any spark holder are cancelled. Two delayed tasks end the spark
 * after 600 ticks. Per-player state lives in InfuseManager's string and in Cooldowns.
 */
package org.brarevia.Abilities.Primaries;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;
import org.brarevia.Trust.TrustManager;

public class Invis implements Listener {

    private final Infuse plugin;
    private final InfuseManager infuse;
    private final TrustManager trustManager;

    /**
     * The passive timer starts first. resetSparks then turns any "invisspark" already held back to
     * "invis", because a new instance has no delayed task that would ever end that spark.
     */
    public Invis(Infuse plugin, InfuseManager infuse, TrustManager trustManager) {
        this.plugin = plugin;
        this.infuse = infuse;
        this.trustManager = trustManager;
        startPassiveTask();
        resetSparks();
    }

    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("invisspark")) {
                infuse.setInfuse(player.getUniqueId(), "invis");
            }
        }
    }


    /**
     * Runs every tick from the first tick. Each run re-applies a 40-tick effect, so invisibility
     * never lapses while equipped and fades within 2 s after it is lost.
     */
    private void startPassiveTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    InvisPassives(player, null);
                }
            }
        }.runTaskTimer(plugin, 0, 1L);
    }
    public void InvisPassives(Player player, Object event) {
        if (hasInvisEquipped(player)|| hasInvisSparkEquipped(player)
        ) {
            // Amplifier 0 is level I. The two false flags make it non-ambient and hide the
            // particles.
            player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 40, 0, false, false));
        }
    }
    /**
     * Only right-clicks holding an ender pearl go on to the scan. A spark holder's own throws are
     * cancelled too, since its distance to itself is 0.
     */
    @EventHandler
    public void onPearlThrow(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.ENDER_PEARL) {
            return;
        }
        // Pearls are blocked within 16 blocks of any player with an active spark
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // The world check must come before distance, because Location.distance throws when the
            // two locations are in different worlds.
            if (hasInvisSparkEquipped(onlinePlayer) && player.getWorld().equals(onlinePlayer.getWorld())) {
                if (player.getLocation().distance(onlinePlayer.getLocation()) <= 16) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * Only the plain "invis" state can trigger the spark, so swapping hands during a spark does
     * nothing. Cancelling the swap keeps the items in place.
     */
    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (player.isSneaking() && hasInvisEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "invis", 1)) {
            event.setCancelled(true);
            activateInvis(player);
        }
    }
    private boolean hasInvisEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("invis");
    }
    private boolean hasInvisSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("invisspark");
    }

    private boolean isTeammate(Player player, Player caster) {
        return trustManager.isTrusted(player, caster);
    }

    /**
     * Sets the spark, then the cooldown, then two timers. The spark and the blind task both last
     * 600 ticks (30 s).
     */
    public void activateInvis(Player player) {
        // This is checked again because activateInvis is public and may be called without the swap
        // handler's check.
        if (!Cooldowns.isOnCooldown(player.getUniqueId(), "invis", 1)) {
            infuse.setInfuse(player.getUniqueId(), "invisspark");
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 5f, 1f);

            // The duration uses the "invisspark" key, while the cooldown uses "invis", the key
            // both this method and onOffhandAbility test.
            Cooldowns.setDuration(player.getUniqueId(), "invisspark", 30, 1);
            Cooldowns.setCooldown(player.getUniqueId(), "invis", 95, 1);

            // The spark is reverted only if it is still "invisspark", so an infuse changed in the
            // meantime is not overwritten.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (hasInvisSparkEquipped(player)) {
                    infuse.setInfuse(player.getUniqueId(), "invis");
                }
            }, 600);
            // Every second while the spark lasts, blind untrusted players nearby
            BukkitTask repeatTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                // The timer keeps firing until it is cancelled at 600 ticks, but it does nothing
                // once the spark has ended or the caster has left.
                if (!hasInvisSparkEquipped(player)) {
                    return;
                }
                if (!player.isOnline()) {
                    return;
                }
                Location center = player.getLocation();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!p.equals(player) && p.getWorld().equals(center.getWorld()) && p.getLocation().distance(center) <= 16.0) {
                        if (isTeammate(p, player)) {
                            continue;
                        }
                        // Each 40-tick effect outlasts the 20-tick period, so blindness stays
                        // continuous while a player remains in range.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0, false, false));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 40, 0, false, false));
                    }
                }
            }, 0L, 20L);
            Bukkit.getScheduler().runTaskLater(plugin, () -> repeatTask.cancel(), 600L);
        }
    }
    /**
     * The name has no "§#" sequence, so applyHexColors returns it unchanged. The meta is filled in
     * only when the item has one.
     */
    public static ItemStack createInvis() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();

        if (meta != null) {
            String effectName = "§5Invis Effect";
            effectName = applyHexColors(effectName);

            meta.setDisplayName(effectName);
            List<String> lore = List.of("§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:", "",
                    "§5\uD83D\uDC41§7 Grants Invisibility", "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:", "", "§5\uD83D\uDC41§7 Blinds players in a 16 block radius",
                    "§5\uD83D\uDC41§7 Disables pearling in a 16 block radius", "",
                    "§8Duration: §330s §8Cooldown: §345s");
            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB(204, 51, 255));
            meta.setLore(lore);
            meta.setCustomModelData(4);
            effect.setItemMeta(meta);
        }
        return effect;
    }

    /**
     * Swaps each "§#RRGGBB" for the colour code that ChatColor.of builds. For example,
     * "§#FF0000Hi" becomes that red code followed by "Hi". Any other text is copied as it stands.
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
