/*
 * Sends the plugin's commands from player or console senders and checks what they can see: the
 * infuses menu, draining a slot, firing and clearing sparks, the action bar, and the Cooldowns
 * store read directly. Players come from PluginTest.join or equip, which first clear any static
 * cooldowns an earlier test left on the name. server.tick moves time on to reach the delayed
 * returns and expiries being checked.
 */
package org.brarevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.brarevia.Abilities.Primaries.Ender;
import org.brarevia.Abilities.Primaries.Feather;
import org.brarevia.Abilities.Primaries.Frost;
import org.brarevia.Abilities.Primaries.Haste;
import org.brarevia.Abilities.Primaries.Heart;
import org.brarevia.Abilities.Primaries.Invis;
import org.brarevia.Abilities.Primaries.Regen;
import org.brarevia.Abilities.Primaries.Strength;
import org.brarevia.Abilities.Primaries.Thunder;
import org.brarevia.Abilities.Supports.Emerald;
import org.brarevia.Abilities.Supports.Fire;
import org.brarevia.Abilities.Supports.Ocean;
import org.brarevia.Abilities.Supports.Speed;
import org.brarevia.Managers.Cooldowns;
import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTest {

    @Test
    void infusesOpensTheMenuAndOnlyTheEffectItemsCanBeTaken() {
        Player alex = join("Alex");
        type(alex, "infuses");
        Inventory menu = alex.getOpenInventory().getTopInventory();
        // §l is the legacy formatting code for bold, so the menu title shows in bold.
        assertEquals("§lInfuses", alex.getOpenInventory().getTitle());
        List<ItemStack> items = List.of(Strength.createStrength(), Heart.createHeart(), Haste.createHaste(), Invis.createInvis(),
                Feather.createFeather(), Frost.createFrost(), Thunder.createThunder(), Regen.createRegen(), Ender.createEnder());
        // The nine primaries fill the top row in the order built in items, which differs from the
        // order of EffectEquip.PRIMARIES.
        for (int slot = 0; slot < 9; slot++) {
            assertTrue(items.get(slot).isSimilar(menu.getItem(slot)), "slot " + slot);
        }
        // The four supports sit on every other slot of the third row, 19 to 25.
        assertTrue(Ocean.createOcean().isSimilar(menu.getItem(19)));
        assertTrue(Fire.createFire().isSimilar(menu.getItem(21)));
        assertTrue(Emerald.createEmerald().isSimilar(menu.getItem(23)));
        assertTrue(Speed.createSpeed().isSimilar(menu.getItem(25)));

        // A click on slot 9 gives nothing, while one on slot 3 hands over the invis item, the
        // fourth in the row.
        server.click(alex, 9);
        assertNull(alex.getInventory().getItem(0));
        server.click(alex, 3);
        assertTrue(Invis.createInvis().isSimilar(alex.getInventory().getItem(0)));

        List<String> said = new ArrayList<>();
        // The sender isn't a player and holds every permission, and it records what it is told. So
        // the player-only check alone is what refuses it.
        server.dispatchCommand(new CommandSender() {
            public String getName() {
                return "CONSOLE";
            }

            public void sendMessage(String message) {
                said.add(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }
        }, "infuses");
        assertEquals(List.of("§cOnly players can use this command."), said);
    }

    @Test
    void drainEmptiesTheSlotAndGivesTheItemBackTenTicksLater() {
        // Strength is swapped for heart and a speed support is added. One tick then lets the
        // passives run before the drain.
        Player alex = equip("Alex", "strength");
        console("seteffect Alex heart");
        console("seteffect Alex speed");
        server.tick(1);
        type(alex, "ldrain");
        // Draining heart brings max health back to 20 right away.
        assertEquals(20, alex.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        // The drained item comes back after ten ticks: it is still missing after nine and lands in
        // slot 0 on the tenth.
        server.tick(9);
        assertNull(alex.getInventory().getItem(0));
        server.tick(1);
        assertTrue(Heart.createHeart().isSimilar(alex.getInventory().getItem(0)));

        console("seteffect Alex strength");
        server.tick(1);
        type(alex, "ldrain");
        // Draining strength drops base attack from 3 to the default 1 right away.
        assertEquals(1, attack(alex));
        server.tick(10);
        type(alex, "ldrain");
        // Once slot 1 is empty, a second left drain is refused.
        assertEquals("§cYou don't have an Effect equipped in slot 1.", last(alex.getMessages()));

        // Slots 0 to 35 are the hotbar and main inventory. With all of them full the support drain
        // is refused, and once slot 5 is freed the speed item comes back there ten ticks later.
        for (int slot = 0; slot < 36; slot++) {
            alex.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        type(alex, "rdrain");
        assertEquals("§cYour inventory is full! Make space before unequipping.", last(alex.getMessages()));
        alex.getInventory().setItem(5, null);
        type(alex, "rdrain");
        server.tick(10);
        assertTrue(Speed.createSpeed().isSimilar(alex.getInventory().getItem(5)));
    }

    @Test
    void sparkCommandsFireTheirSlotOnceUntilTheCooldownIsCleared() {
        // The speed spark sets velocity length 2.5 and leaves attack at strength's 3. The strength
        // spark then raises attack to 4.5.
        Player alex = equip("SparkAlex", "strength");
        console("seteffect SparkAlex speed");
        server.tick(1);
        type(alex, "rspark");
        assertEquals(3, attack(alex));
        assertEquals(2.5, alex.getVelocity().length(), 1e-9);
        type(alex, "lspark");
        assertEquals(4.5, attack(alex));
        assertFalse(alex.isSneaking());

        // After 600 ticks strength's spark has ended and attack is back at 3. Both sparks are
        // still on cooldown, so firing them again changes neither attack nor velocity.
        server.tick(600);
        alex.setVelocity(new Vector(0, 0, 0));
        type(alex, "lspark");
        type(alex, "rspark");
        assertEquals(3, attack(alex));
        assertEquals(0, alex.getVelocity().length());

        Player bea = join("Bea");
        // /cooldown refuses a sender without permission, a missing argument and an offline name. A
        // valid call from an op clears both slots, so both sparks fire again.
        type(bea, "cooldown SparkAlex");
        assertEquals("§cYou don't have permission to use this command.", last(bea.getMessages()));
        bea.setOp(true);
        type(bea, "cooldown");
        assertEquals("§cUsage: /cooldown <player>", last(bea.getMessages()));
        type(bea, "cooldown Nobody");
        assertEquals("§cPlayer not found!", last(bea.getMessages()));
        type(bea, "cooldown SparkAlex");
        type(alex, "lspark");
        type(alex, "rspark");
        assertEquals(4.5, attack(alex));
        assertEquals(2.5, alex.getVelocity().length(), 1e-9);
    }

    @Test
    void theActionBarShowsGlyphsAndTimers() {
        Player alex = equip("BarAlex", "strength");
        server.tick(1);
        // With every § code pair removed, only the glyph pair for a player with no spark running
        // is left.
        assertEquals("\uE002 \uE001", last(alex.getActionBars()).replaceAll("§.", ""));
        type(alex, "lspark");
        server.tick(20);
        String spark = last(alex.getActionBars());
        // 20 ticks into the spark the bar starts with a bold hex-coloured m:ss timer under a
        // minute, and the first glyph has changed.
        assertTrue(spark.startsWith("§x§B§2§1§9§2§0§l0:"), spark);
        assertTrue(spark.endsWith("\uE014 \uE001"), spark);
        server.tick(600);
        String cooldown = last(alex.getActionBars());
        // 620 ticks after the spark the bar shows a bold white timer starting at 2: and the
        // original glyphs again.
        assertTrue(cooldown.startsWith("§f§l2:"), cooldown);
        assertTrue(cooldown.endsWith("\uE002 \uE001"), cooldown);
    }

    @Test
    void cooldownsKeepSlotsAndKeysApart() {
        // A random UUID keeps these keys apart from every other test. The same name in slot 1 is
        // not on cooldown, and clearing fire in slot 2 leaves speed running.
        UUID uuid = UUID.randomUUID();
        Cooldowns.setCooldown(uuid, "fire", 30, 2);
        Cooldowns.setCooldown(uuid, "speed", 30, 2);
        assertFalse(Cooldowns.isOnCooldown(uuid, "fire", 1));
        // 30 seconds is stored as an end time in milliseconds, so just after it is set more than
        // 29,000 ms remain.
        assertTrue(Cooldowns.getCooldownTimeLeft(uuid, "fire", 2) > 29_000);
        Cooldowns.clearSpecificCooldown(uuid, "fire", 2);
        assertFalse(Cooldowns.isOnCooldown(uuid, "fire", 2));
        assertTrue(Cooldowns.isOnCooldown(uuid, "speed", 2));
    }
}
