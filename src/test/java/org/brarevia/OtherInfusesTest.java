/*
 * Runs regen, ender and the four supports end to end. Each test equips one infuse with /seteffect,
 * sets off its passive with events or world changes, fires its spark, then waits it out and
 * drains. A drain reply ending in the infuse's name shows the slot still holds the plain infuse
 * once the spark ends. The last test checks the same when the plugin restarts with sparks still
 * running.
 */
package org.brarevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.brarevia.Managers.EffectEquip;
import org.junit.jupiter.api.Test;

class OtherInfusesTest extends PluginTest {

    /**
     * Returns the player's last chat line, which these tests read as the drain reply.
     */
    private String drain(Player player, String command) {
        type(player, command);
        return last(player.getMessages());
    }

    /**
     * Fires a 10-point experience event and returns the amount after the listeners run. So 15
     * means a 1.5x passive and 30 a 3x spark.
     */
    private int experience(Player player) {
        PlayerExpChangeEvent event = new PlayerExpChangeEvent(player, 10);
        server.getPluginManager().callEvent(event);
        return event.getAmount();
    }

    /**
     * Spawns a zombie at y 64 at the given x and z, so it can be placed relative to the players.
     */
    private LivingEntity mob(double x, double z) {
        World world = server.getWorld();
        return (LivingEntity) world.spawnEntity(new Location(world, x, 64, z), EntityType.ZOMBIE);
    }

    @Test
    void regenHealsOnHitsAndItsSparkHealsTrustedPlayersNearby() {
        Player rhea = equip("Rhea", "regen");
        Player bea = join("Bea");
        Player cy = join("Cy");
        // Rhea deals damage to Bea, and that gives Rhea Regeneration amplifier 1.
        bea.damage(1, rhea);
        assertEquals(1, amplifier(rhea, PotionEffectType.REGENERATION));

        // Once Rhea trusts Bea, her spark raises both of them to amplifier 2, while untrusted Cy
        // gets nothing.
        type(rhea, "trust Bea");
        type(rhea, "lspark");
        assertEquals(2, amplifier(rhea, PotionEffectType.REGENERATION));
        assertEquals(2, amplifier(bea, PotionEffectType.REGENERATION));
        assertFalse(cy.hasPotionEffect(PotionEffectType.REGENERATION));

        server.tick(300);
        assertTrue(drain(rhea, "ldrain").endsWith(": regen"));
    }

    @Test
    void enderGlowsCrystalsPearlsBreathAndASparkThatIgnoresArmour() {
        World world = server.getWorld();
        Player eli = equip("Eli", "ender");
        Player bea = join("Bea");
        Player cy = join("Cy");
        // The passive makes Bea glow at 30 blocks but not Cy at 100, aims the nearest crystal's
        // beam 1.5 blocks from Eli, and gives Eli saturation.
        bea.teleport(new Location(world, 30, 64, 0));
        cy.teleport(new Location(world, 100, 64, 0));
        world.spawnEntity(new Location(world, 20, 64, 0), EntityType.END_CRYSTAL);
        EnderCrystal near = (EnderCrystal) world.spawnEntity(new Location(world, 5, 64, 0), EntityType.END_CRYSTAL);
        world.spawnEntity(new Location(world, 30, 64, 0), EntityType.END_CRYSTAL);
        server.tick(1);
        assertTrue(bea.hasPotionEffect(PotionEffectType.GLOWING));
        assertFalse(cy.hasPotionEffect(PotionEffectType.GLOWING));
        assertEquals(1.5, eli.getLocation().distance(near.getBeamTarget()), 1e-9);
        assertTrue(eli.hasPotionEffect(PotionEffectType.SATURATION));

        // Right-clicking the air with an ender pearl gives Eli resistance.
        server.getPluginManager().callEvent(new PlayerInteractEvent(eli, Action.RIGHT_CLICK_AIR, new ItemStack(Material.ENDER_PEARL)));
        assertTrue(eli.hasPotionEffect(PotionEffectType.RESISTANCE));

        // The zombie at z 3 stands in front of Eli. Using the breath empties that one-item stack,
        // and 20 ticks later the zombie has lost health.
        LivingEntity inFront = mob(0, 3);
        ItemStack breath = new ItemStack(Material.DRAGON_BREATH, 1);
        server.getPluginManager().callEvent(new PlayerInteractEvent(eli, Action.RIGHT_CLICK_AIR, breath));
        assertEquals(0, breath.getAmount());
        server.tick(20);
        assertTrue(inFront.getHealth() < 20);

        // The zombie has 20 armour and still ends at 10 health one tick after the spark, so the
        // spark's damage ignores armour.
        LivingEntity armoured = mob(1, 0);
        armoured.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(20);
        type(eli, "lspark");
        server.tick(1);
        assertEquals(10, armoured.getHealth(), 1e-9);

        server.tick(300);
        assertTrue(drain(eli, "ldrain").endsWith(": ender"));
    }

    @Test
    void oceanHitsHarderInWaterAndItsSparkRegeneratesThere() {
        Player olga = equip("Olga", "ocean");
        server.tick(1);
        assertTrue(olga.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE));
        assertTrue(olga.hasPotionEffect(PotionEffectType.CONDUIT_POWER));

        // Water at block (0, 64, 0) raises Olga's base attack to 3 after a tick, and air there
        // brings it back to 1.
        server.getWorld().setType(0, 64, 0, Material.WATER);
        server.tick(1);
        assertEquals(3, attack(olga));

        // In water the spark gives Regeneration amplifier 4.
        type(olga, "rspark");
        server.tick(1);
        assertEquals(4, amplifier(olga, PotionEffectType.REGENERATION));

        server.getWorld().setType(0, 64, 0, Material.AIR);
        server.tick(1);
        assertEquals(1, attack(olga));

        // The spark has ended, and draining while in water still leaves attack at 1.
        server.tick(600);
        server.getWorld().setType(0, 64, 0, Material.WATER);
        server.tick(1);
        assertTrue(drain(olga, "rdrain").endsWith(": ocean"));
        assertEquals(1, attack(olga));
    }

    @Test
    void fireHitsHarderWhileBurningAndItsSparkIgnitesTargets() {
        Player fay = equip("Fay", "fire");
        server.tick(1);
        assertTrue(fay.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));

        // Burning raises base attack to 2 and putting the fire out brings it back to 1, each seen
        // one tick later.
        fay.setFireTicks(100);
        server.tick(1);
        assertEquals(2, attack(fay));
        fay.setFireTicks(0);
        server.tick(1);
        assertEquals(1, attack(fay));

        // After the spark, one hit sets the target's fire ticks to 100.
        type(fay, "rspark");
        LivingEntity target = mob(1, 0);
        target.damage(1, fay);
        assertEquals(100, target.getFireTicks());

        server.tick(600);
        fay.setFireTicks(100);
        server.tick(1);
        assertTrue(drain(fay, "rdrain").endsWith(": fire"));
        assertEquals(1, attack(fay));
    }

    @Test
    void emeraldMultipliesExperienceAndItsSparkTriplesIt() {
        Player emma = equip("Emma", "emerald");
        server.tick(1);
        assertTrue(emma.hasPotionEffect(PotionEffectType.HERO_OF_THE_VILLAGE));
        // 10 points become 15 under the passive and 30 during the spark, and are back to 15 after
        // 1200 ticks.
        assertEquals(15, experience(emma));

        type(emma, "rspark");
        assertEquals(30, experience(emma));

        server.tick(1200);
        assertEquals(15, experience(emma));
    }

    @Test
    void speedDashesAndItsTrailEndsOnLanding() {
        Player sam = equip("Sam", "speed");
        server.tick(1);
        assertEquals(1, amplifier(sam, PotionEffectType.SPEED));

        // Sam is in the air when the spark fires. After five ticks two new tasks are pending, and
        // a tick after landing one of them has ended.
        sam.setOnGround(false);
        int tasks = server.getScheduler().getPendingTasks().size();
        type(sam, "rspark");
        assertEquals(2.5, sam.getVelocity().length(), 1e-9);
        server.tick(5);
        assertEquals(tasks + 2, server.getScheduler().getPendingTasks().size());
        sam.setOnGround(true);
        server.tick(1);
        assertEquals(tasks + 1, server.getScheduler().getPendingTasks().size());

        server.tick(20);
        assertTrue(drain(sam, "rdrain").endsWith(": speed"));
    }

    @Test
    void sparksLeftOverFromBeforeARestartGoBackToTheirPlainInfuses() throws Exception {
        // Each player fires its spark and the plugin restarts before any spark ends. Every drain
        // afterwards still names the plain infuse.
        List<String> infuses = List.of("regen", "ender", "ocean", "fire", "emerald", "speed");
        for (String infuse : infuses) {
            type(equip("R" + infuse, infuse), EffectEquip.PRIMARIES.contains(infuse) ? "lspark" : "rspark");
        }
        restart();
        for (String infuse : infuses) {
            Player player = Bukkit.getPlayer("R" + infuse);
            String drain = EffectEquip.PRIMARIES.contains(infuse) ? "ldrain" : "rdrain";
            assertTrue(drain(player, drain).endsWith(": " + infuse), infuse);
        }
    }
}
