/*
 * Checks each primary infuse in turn: its passive after one tick, its spark, how long the spark
 * lasts, and the cooldown that blocks a second spark until /cooldown clears it. The helpers read
 * base attributes, send events through the plugin manager and report whether a listener cancelled
 * them, and spawn a zombie two blocks along x.
 */
package org.brarevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PrimaryInfusesTest extends PluginTest {

    private double base(Player player, Attribute attribute) {
        return player.getAttribute(attribute).getBaseValue();
    }

    /**
     * callEvent runs every registered listener before it returns, so the flag shows whether the
     * plugin cancelled the event.
     */
    private boolean cancelled(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /**
     * Right-clicks the air with an ender pearl; true means the throw was blocked.
     */
    private boolean pearl(Player player) {
        return cancelled(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, new ItemStack(Material.ENDER_PEARL)));
    }

    private Location at(double x) {
        return new Location(server.getWorld(), x, 64, 0);
    }

    private LivingEntity mob() {
        return (LivingEntity) server.getWorld().spawnEntity(at(2), EntityType.ZOMBIE);
    }

    private void hit(LivingEntity mob, Player player, int times) {
        for (int i = 0; i < times; i++) {
            mob.damage(1, player);
        }
    }

    @Test
    void strengthSparkRaisesAttackUntilTheRevertAndWaitsForItsCooldown() {
        Player player = equip("Strong", "strength");
        server.tick(1);
        assertEquals(3, attack(player));
        type(player, "lspark");
        assertEquals(4.5, attack(player));
        server.tick(599);
        assertEquals(4.5, attack(player));
        server.tick(1);
        assertEquals(3, attack(player));
        type(player, "lspark");
        assertEquals(3, attack(player));
        console("cooldown Strong");
        type(player, "lspark");
        assertEquals(4.5, attack(player));
        type(player, "ldrain");
        server.tick(600);
        assertEquals(1, attack(player));
    }

    @Test
    void heartRaisesMaxHealthAndJoinOrRespawnResetsIt() {
        // Max health is 30 under heart and 40 during the spark. A respawn or a join drops it to 20
        // until the next tick raises it again. If heart is drained mid-spark, health stays at 20
        // after the spark ends.
        Player player = equip("Hearty", "heart");
        server.tick(1);
        assertEquals(30, base(player, Attribute.GENERIC_MAX_HEALTH));
        type(player, "lspark");
        assertEquals(40, base(player, Attribute.GENERIC_MAX_HEALTH));
        server.tick(600);
        assertEquals(30, base(player, Attribute.GENERIC_MAX_HEALTH));
        Bukkit.getPluginManager().callEvent(new PlayerRespawnEvent(player));
        assertEquals(20, base(player, Attribute.GENERIC_MAX_HEALTH));
        server.tick(1);
        assertEquals(30, base(player, Attribute.GENERIC_MAX_HEALTH));
        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
        assertEquals(20, base(player, Attribute.GENERIC_MAX_HEALTH));
        console("cooldown Hearty");
        type(player, "lspark");
        type(player, "ldrain");
        server.tick(600);
        assertEquals(20, base(player, Attribute.GENERIC_MAX_HEALTH));
    }

    @Test
    void hasteGivesHasteTwoAndFortuneFourAndItsSparkHaste255() {
        // Fortune on the held pickaxe goes from 2 to 4 under the passive and back to 2 a tick
        // after draining. The spark's Haste amplifier 255 falls back to 1 within 601 ticks.
        Player player = equip("Hasty", "haste");
        ItemStack pickaxe = new ItemStack(Material.IRON_PICKAXE);
        pickaxe.addUnsafeEnchantment(Enchantment.FORTUNE, 2);
        player.getInventory().setItemInMainHand(pickaxe);
        server.tick(1);
        assertEquals(1, amplifier(player, PotionEffectType.HASTE));
        assertEquals(4, pickaxe.getEnchantmentLevel(Enchantment.FORTUNE));
        type(player, "lspark");
        assertEquals(255, amplifier(player, PotionEffectType.HASTE));
        server.tick(601);
        assertEquals(1, amplifier(player, PotionEffectType.HASTE));
        type(player, "ldrain");
        server.tick(1);
        assertEquals(2, pickaxe.getEnchantmentLevel(Enchantment.FORTUNE));
    }

    @Test
    void invisSparkBlindsUntrustedPlayersWithin16BlocksAndStopsTheirPearls() {
        // Near at 10 blocks is blinded and can't throw pearls, while Far at 17 and trusted Friend
        // are left alone. Near's pearls are still blocked at 400 ticks and free again 200 ticks
        // later, when the ghost is still invisible.
        Player ghost = equip("Ghost", "invis");
        Player near = join("Near");
        Player far = join("Far");
        Player friend = join("Friend");
        near.teleport(at(10));
        far.teleport(at(17));
        type(ghost, "trust Friend");
        server.tick(1);
        assertTrue(ghost.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertFalse(pearl(near));
        type(ghost, "lspark");
        server.tick(1);
        assertTrue(near.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertFalse(far.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertFalse(friend.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertTrue(pearl(near));
        assertFalse(pearl(far));
        server.tick(400);
        assertTrue(pearl(near));
        server.tick(200);
        assertTrue(ghost.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertFalse(pearl(near));
    }

    @Test
    void featherCancelsFallDamageAndItsSparkLevitates() {
        // Fall damage is cancelled both before and after the spark, and the spark's levitation is
        // gone within 120 ticks.
        Player player = equip("Feathery", "feather");
        assertTrue(cancelled(new EntityDamageEvent(player, DamageCause.FALL, 5)));
        type(player, "lspark");
        assertTrue(player.hasPotionEffect(PotionEffectType.LEVITATION));
        server.tick(120);
        assertFalse(player.hasPotionEffect(PotionEffectType.LEVITATION));
        assertTrue(cancelled(new EntityDamageEvent(player, DamageCause.FALL, 5)));
        console("cooldown Feathery");
        type(player, "lspark");
        assertTrue(player.hasPotionEffect(PotionEffectType.LEVITATION));
    }

    @Test
    void frostSpeedsOnIceAndItsSparkFrostbitesForTwoAndAHalfMore() {
        // Ice under the player gives Speed amplifier 9. After the spark, one 1-damage hit sets 100
        // freeze ticks and takes the zombie from 20 to 16.5, while a plain hit 400 ticks later
        // takes 2 more.
        Player player = equip("Frosty", "frost");
        server.getWorld().setType(0, 63, 0, Material.ICE);
        server.tick(1);
        assertEquals(9, amplifier(player, PotionEffectType.SPEED));
        LivingEntity mob = mob();
        type(player, "lspark");
        mob.damage(1, player);
        assertEquals(100, mob.getFreezeTicks());
        assertEquals(16.5, mob.getHealth());
        server.tick(400);
        assertEquals(9, amplifier(player, PotionEffectType.SPEED));
        mob.damage(1, player);
        assertEquals(14.5, mob.getHealth());
    }

    @Test
    void thunderStrikesOnTheTenthHitAndItsSparkStrikesTheMobsAround() {
        // Lightning strikes on the tenth hit and not before. The spark strikes once after a tick
        // and three more times within 200 ticks, then ten more hits bring one more strike.
        Player player = equip("Stormy", "thunder");
        List<Location> strikes = server.getWorld().getStrikes();
        LivingEntity mob = mob();
        hit(mob, player, 9);
        assertEquals(0, strikes.size());
        hit(mob, player, 1);
        assertEquals(1, strikes.size());
        type(player, "lspark");
        server.tick(1);
        assertEquals(2, strikes.size());
        server.tick(200);
        assertEquals(5, strikes.size());
        hit(mob, player, 10);
        assertEquals(6, strikes.size());
    }
}
