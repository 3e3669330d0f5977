/*
 * Gives players whose stored infuse is "ender" or "enderspark" their ender powers. A task runs
 * every tick for each such player. It aims the nearest end crystal within 64 blocks at them, keeps
 * them saturated, and makes nearby players glow unless they are trusted or also ender.
 * Right-clicking dragon's breath spends one bottle and sends out a widening damaging cloud, and
 * using a pearl grants resistance. Sneaking while swapping hands as "ender" switches the player to
 * "enderspark", dashes them and hurts whatever they pass, then reverts after 15 seconds. Both
 * attacks tag their target with metadata around the damage call so the damage listener can remove
 * armor reduction.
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
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.brarevia.Infuse;
import org.brarevia.Managers.Cooldowns;
import org.brarevia.Managers.InfuseManager;
import org.brarevia.Trust.TrustManager;

public class Ender implements Listener {
    private final Infuse plugin;
    private final InfuseManager infuse;
    private final TrustManager trustManager;

    /**
     * Starts the per-tick passive task and clears leftover spark states as soon as the listener is
     * constructed, before any event arrives.
     */
    public Ender(Infuse plugin, InfuseManager infuseManager, TrustManager trustManager) {
        this.plugin = plugin;
        this.infuse = infuseManager;
        this.trustManager = trustManager;

        startPassiveTask();
        resetSparks();
    }

    /**
     * Any online player still marked "enderspark" here has no revert task scheduled by this
     * instance, so without this they would keep the spark state and could never re-trigger the
     * ability, since activation requires plain "ender".
     */
    private void resetSparks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentInfuse = infuse.getInfuse(player.getUniqueId());
            if (currentInfuse != null && currentInfuse.equals("enderspark")) {
                infuse.setInfuse(player.getUniqueId(), "ender");
            }
        }
    }

    /**
     * Zero delay and a period of 1 means the passives are checked on every server tick for every
     * online player, starting immediately.
     */
    private void startPassiveTask() {
        new BukkitRunnable() {
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    EnderPassives(player);
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    public void EnderPassives(Player player) {
        if (hasEnderEquipped(player) || hasEnderSparkEquipped(player)) {
            Entity closest = null;
            // Starting the best distance at 64 means only crystals within 64 blocks can win. For
            // example, crystals at 10 and 70 blocks leave the 10-block one as closest, and with
            // only the 70-block one, closest stays null.
            double closestDist = 64;

            for (Entity entity : player.getWorld().getEntities()) {
                if (entity.getType() == EntityType.END_CRYSTAL) {
                    double dist = entity.getLocation().distance(player.getLocation());
                    if (dist <= 64 && dist < closestDist) {
                        closest = entity;
                        closestDist = dist;
                    }
                }
            }

            // Clears the beam of every other crystal in the world, so a crystal that was aimed at
            // this player stops once another becomes closer or the player leaves its range.
            for (Entity entity : player.getWorld().getEntities()) {
                if (entity.getType() == EntityType.END_CRYSTAL && entity != closest) {
                    ((EnderCrystal) entity).setBeamTarget(null);
                }
            }

            // Saturation lasts 40 ticks but is renewed every tick in range, so it ends about two
            // seconds after the player leaves all crystal ranges. The beam points 1.5 blocks below
            // the player's feet location.
            if (closest != null) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 40, 0, false, false));
                ((EnderCrystal) closest).setBeamTarget(player.getLocation().subtract(0, 1.5, 0));
            }

            // Other ender and enderspark players are skipped, which also excludes the caster, and
            // so are players trusted by the caster. The 40-tick glow is renewed each tick, so it
            // fades about two seconds after a target leaves the 64-block range.
            for (Player target : player.getWorld().getPlayers()) {
                if (target.getLocation().distance(player.getLocation()) <= 64) {
                    if (!hasEnderEquipped(target) && !hasEnderSparkEquipped(target) && !isTeammate(target, player)) {
                        target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 40, 0, false, false));
                    }
                }
            }
        }
    }

    @EventHandler
    public void onDragonBreathUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.DRAGON_BREATH) return;

        if (hasEnderEquipped(player) || hasEnderSparkEquipped(player)) {
            // The 10-tick material cooldown both rate-limits use and shows the cooldown overlay. A
            // use during the cooldown does nothing and spends no bottle.
            if (player.getCooldown(Material.DRAGON_BREATH) == 0) {
                player.setCooldown(Material.DRAGON_BREATH, 10);
                // With one bottle left, the amount drops to 0 and the stack disappears.
                item.setAmount(item.getAmount() - 1);
                spawnEyeDragonBreath(player);
                player.playSound(player.getLocation(), Sound.ENTITY_SNIFFER_EAT, 5f, 1f);
            }
        }
    }

    private void spawnEyeDragonBreath(Player player) {
        // The start point and direction are captured once, so the cloud keeps moving along the
        // original aim even if the player turns or moves.
        Location eyeLoc = player.getEyeLocation().subtract(0, 0.5, 0);
        Vector dir = player.getLocation().getDirection().normalize();
        World world = player.getWorld();

        new BukkitRunnable() {
            int ticks = 0;

            public void run() {
                if (ticks >= 20) {
                    cancel();
                    return;
                }

                // Over the 20 ticks the cloud's centre moves from 0 to 3.8 blocks ahead and its
                // radius grows from 0 towards 5. At tick 10, for example, the centre is 2.0 blocks
                // out, the radius is 2.5, and 50 particles are drawn.
                double distance = ticks * 0.2;
                Location particleLoc = eyeLoc.clone().add(dir.clone().multiply(distance));
                double spread = 5 * (ticks / 20.0);
                int particles = 40 + ticks;

                for (int i = 0; i < particles; i++) {
                    double angle = 2 * Math.PI * i / particles;
                    // The random factor between 0.5 and 1 scatters each particle between half and
                    // all of the current radius, so the ring looks filled.
                    double xOffset = Math.cos(angle) * spread * (0.5 + Math.random() * 0.5);
                    double zOffset = Math.sin(angle) * spread * (0.5 + Math.random() * 0.5);
                    Location pLoc = particleLoc.clone().add(xOffset, 0, zOffset);
                    world.spawnParticle(Particle.DRAGON_BREATH, pLoc, 1, 0.02, 0.02, 0.02, 0.001);
                }

                for (Entity e : world.getNearbyEntities(particleLoc, spread, spread, spread)) {
                    if (!(e instanceof LivingEntity target)) continue;
                    if (e == player) continue;
                    // Damage is dealt only on ticks 0 and 10. At tick 0 the search box has zero
                    // size, and at tick 10 it extends 2.5 blocks each way.
                    if (ticks % 10 != 0) continue;

                    if (target instanceof Player targetPlayer && isTeammate(targetPlayer, player)) continue;

                    // The flag exists only for the duration of damage(), whose damage event runs
                    // inside that call. The listener below therefore removes armor reduction for
                    // this hit alone.
                    target.setMetadata("enderDrink", new FixedMetadataValue(plugin, true));
                    target.damage(1.5, player);
                    target.removeMetadata("enderDrink", plugin);
                    world.spawnParticle(Particle.DRAGON_BREATH, target.getEyeLocation(), 8, 0.2, 0.2, 0.2, 0.0);
                }

                ticks++;
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    @EventHandler
    public void onPearlThrow(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (item != null && item.getType() == Material.ENDER_PEARL && (hasEnderEquipped(player) || hasEnderSparkEquipped(player))) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 0));
        }
    }

    @EventHandler
    public void onOffhandAbility(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // Only the plain "ender" state can trigger, so a player in spark cannot re-trigger.
        // Cancelling the event stops the hand items from being swapped.
        if (player.isSneaking() && hasEnderEquipped(player) && !Cooldowns.isOnCooldown(player.getUniqueId(), "ender", 1)) {
            event.setCancelled(true);
            activateEnder(player);
        }
    }

    /**
     * Both checks re-read the infuse on every call, so they reflect changes made elsewhere
     * immediately.
     */
    private boolean hasEnderEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("ender");
    }

    private boolean hasEnderSparkEquipped(Player player) {
        String currenteffect = infuse.getInfuse(player.getUniqueId());

        return currenteffect != null && currenteffect.equals("enderspark");
    }

    private boolean isTeammate(Player player, Player caster) {
        return trustManager.isTrusted(player, caster);
    }

    // start of ability logic

    public void activateEnder(Player player) {
        // The guard is repeated because this public method can be called without going through the
        // swap handler.
        if (Cooldowns.isOnCooldown(player.getUniqueId(), "ender", 1)) return;

        // Both equipped checks accept "enderspark", so passives, dragon's breath and pearl
        // resistance keep working during the spark. Only re-activation is blocked.
        infuse.setInfuse(player.getUniqueId(), "enderspark");
        player.playSound(player, Sound.BLOCK_BEACON_POWER_SELECT, 5f, 1f);
        // The spark lasts 15 seconds, matching the 300-tick revert below. The 135 s cooldown
        // differs from the 120s shown in the lore.
        Cooldowns.setDuration(player.getUniqueId(), "enderspark", 15, 1);
        Cooldowns.setCooldown(player.getUniqueId(), "ender", 135, 1);

        // The look direction is scaled to a speed of 3 and the vertical part is replaced by 0.5,
        // so looking down still gives a small hop. Looking straight up or down leaves almost no
        // horizontal push.
        Vector direction = player.getLocation().getDirection().normalize();
        Vector velocity = direction.multiply(3);
        velocity.setY(0.5);
        player.setVelocity(velocity);

        new BukkitRunnable() {
            int ticks = 0;

            public void run() {
                // The post-increment lets the body run for ticks 0 through 10, which is 11 runs,
                // and it cancels on the 12th call. It also stops early if the caster logs out.
                if (!player.isOnline() || ticks++ > 10) {
                    cancel();
                    return;
                }

                player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation(), 25, 0.3, 0.3, 0.3, 0.1);

                // The 2-block box is searched again every tick, so an untrusted living entity that
                // stays beside the caster is targeted on each of the 11 runs. It is launched
                // upward and takes 10 damage with armor ignored.
                for (Entity e : player.getNearbyEntities(2, 2, 2)) {
                    if (!(e instanceof LivingEntity target)) continue;
                    if (e == player) continue;

                    if (target instanceof Player targetPlayer && isTeammate(targetPlayer, player)) continue;

                    target.setVelocity(new Vector(0, 5, 0));
                    target.setMetadata("enderSpark", new FixedMetadataValue(plugin, true));
                    target.damage(10, player);
                    target.removeMetadata("enderSpark", plugin);
                }

            }
        }.runTaskTimer(plugin, 0, 1);

        // 300 ticks is 15 seconds. The revert happens only if the player is still in spark, so an
        // infuse changed in the meantime is not overwritten.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (hasEnderSparkEquipped(player)) {
                infuse.setInfuse(player.getUniqueId(), "ender");
            }
        }, 300);
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Armor stands are left untouched even if tagged.
        if (event.getEntityType() ==  EntityType.ARMOR_STAND) {
            return;
        }
        if (event.getEntity().hasMetadata("enderSpark")) {
            // Setting the ARMOR modifier to 0 lets the full 10 or 1.5 damage pass through armor
            // for tagged hits only.
            event.setDamage(EntityDamageEvent.DamageModifier.ARMOR, 0);
        }
        if (event.getEntity().hasMetadata("enderDrink")) {
            event.setDamage(EntityDamageEvent.DamageModifier.ARMOR, 0);
        }
    }

    //effect item

    public static ItemStack createEnder() {
        ItemStack effect = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) effect.getItemMeta();
        if(meta != null) {
            // This name has no "§#" code, so applyHexColors returns it unchanged.
            String effectName = "§5Ender Effect";
            effectName = applyHexColors(effectName);
            meta.setDisplayName(effectName);
            List<String> lore = List.of(
                    "§9ᴘʀɪᴍᴀʀʏ ᴇғғᴇᴄᴛ:",
                    "",
                    "§5⭐§7 Give players in a 64 block radius §eGlow",
                    "§5⭐§7 Grants §oResistance §o1 §r§7after §5Pearling",
                    "§5⭐§7 Can drink §eDragon's Breath",
                    "",
                    "§9sᴘᴀʀᴋ ᴀʙɪʟɪᴛʏ:",
                    "",
                    "§5⭐§7 Evoke §5Dragon's Aura",
                    "§5⭐§7 damaging nearby players",
                    "",
                    "§8Duration: §315s §8Cooldown: §3120s"
            );
            // Hides the potion's own effect lines so only the custom lore shows.
            meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            meta.setColor(Color.fromRGB
                    (135, 18, 119));
            meta.setLore(lore);
            // Custom model data 6 marks this item, while the feather item uses 2.
            meta.setCustomModelData(6);
            effect.setItemMeta(meta);
        }
        return effect;
    }

    private static String applyHexColors(String text) {
        // Each "§#" followed by six hex digits becomes a hex chat color, and the rest of the text
        // is copied unchanged by appendTail.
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
