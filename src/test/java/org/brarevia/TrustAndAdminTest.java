/*
 * Drives the plug-in on the test server to check trust, equipping by drinking, the admin commands
 * and the crafting recipes. Each test joins players, types their commands, drinks the main-hand
 * item or advances ticks. It then reads potion effects, attribute base values or the player's last
 * chat message. Trust is checked across a restart, equipping against a slot that is already full,
 * and seteffect and cleareffect with and without operator status.
 */
package org.brarevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.potion.PotionEffectType;
import org.brarevia.Abilities.Primaries.Heart;
import org.brarevia.Abilities.Primaries.Strength;
import org.brarevia.Abilities.Primaries.Thunder;
import org.brarevia.Abilities.Supports.Ocean;
import org.junit.jupiter.api.Test;

class TrustAndAdminTest extends PluginTest {

    @Test
    void trustSparesAPlayerFromTheInvisSparkAcrossARestart() throws Exception {
        Player alex = equip("TrustAlex", "invis");
        Player bea = join("Bea");
        Player cal = join("Cal");
        // Bea is trusted before the restart, so a spark that blinds Cal but spares Bea shows the
        // trust was stored.
        type(alex, "trust Bea");
        restart();
        type(alex, "lspark");
        server.tick(1);
        assertFalse(bea.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertTrue(cal.hasPotionEffect(PotionEffectType.BLINDNESS));
        // No new spark is typed after untrust, yet Bea is expected to be blinded within 20 ticks.
        type(alex, "untrust Bea");
        server.tick(20);
        assertTrue(bea.hasPotionEffect(PotionEffectType.BLINDNESS));
    }

    @Test
    void trustRefusesAMissingNameAndAnUnknownOne() {
        Player alex = join("Alex");
        // With no name, trust answers with its usage line, and untrust answers not found for a
        // name no online player has.
        type(alex, "trust");
        assertEquals("§cUsage: /trust <player>", last(alex.getMessages()));
        type(alex, "untrust Nobody");
        assertEquals("§cPlayer not found!", last(alex.getMessages()));
    }

    @Test
    void drinkingAPotionEquipsItsSlotUnlessTheSlotIsFull() {
        Player alex = join("Alex");
        alex.getInventory().setItemInMainHand(Strength.createStrength());
        server.drink(alex);
        server.tick(1);
        // Drinking Strength fills slot 1, and after one tick base attack damage is expected to
        // read 3.
        assertEquals(3, alex.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue());

        // Ocean is accepted while Strength holds slot 1, so it goes to another slot.
        alex.getInventory().setItemInMainHand(Ocean.createOcean());
        server.drink(alex);
        server.tick(1);
        assertTrue(alex.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE));

        // Heart also needs slot 1. The item stays in hand, which on this server means the drink
        // was cancelled, max health stays 20 and the player is told to drain first.
        alex.getInventory().setItemInMainHand(Heart.createHeart());
        server.drink(alex);
        server.tick(1);
        assertTrue(alex.getInventory().getItemInMainHand().isSimilar(Heart.createHeart()));
        assertEquals(20, alex.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        assertEquals("§cYou already have an Effect equipped in slot 1. Drain it first with /ldrain.", last(alex.getMessages()));
    }

    @Test
    void equippingTellsThunderFromRegenAndLeavesOtherItemsAlone() {
        Player alex = join("Alex");
        // A plain potion is not an effect item, so drinking it sends no message.
        alex.getInventory().setItemInMainHand(new ItemStack(Material.POTION));
        server.drink(alex);
        assertTrue(alex.getMessages().isEmpty());
        // Draining slot 1 must name thunder, so the thunder item is not mistaken for another
        // effect.
        alex.getInventory().setItemInMainHand(Thunder.createThunder());
        server.drink(alex);
        type(alex, "ldrain");
        assertEquals("§aYou have drained your: thunder", last(alex.getMessages()));
    }

    @Test
    void seteffectAndCleareffectNeedThePermission() {
        Player alex = join("Alex");
        // Before op, seteffect changes nothing, and max health stays at 20.
        type(alex, "seteffect Alex heart");
        server.tick(1);
        assertEquals(20, alex.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());

        alex.setOp(true);
        // As op, heart and fire are both kept, so max health reads 30 and fire resistance is on.
        type(alex, "seteffect Alex heart");
        type(alex, "seteffect Alex fire");
        server.tick(1);
        assertEquals(30, alex.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        assertTrue(alex.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));

        // An unknown effect name is refused with the list of valid names, which starts with ender.
        type(alex, "seteffect Alex lava");
        assertTrue(last(alex.getMessages()).startsWith("§cUnknown effect! Use one of: ender, "));

        alex.setOp(false);
        // Without op, cleareffect leaves heart in place, and ldrain then drains it.
        type(alex, "cleareffect Alex");
        type(alex, "ldrain");
        assertEquals("§aYou have drained your: heart", last(alex.getMessages()));
        alex.setOp(true);
        // As op, cleareffect empties the remaining slot, so rdrain finds nothing in slot 2.
        type(alex, "cleareffect Alex");
        assertEquals(20, alex.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        type(alex, "rdrain");
        assertEquals("§cYou don't have an Effect equipped in slot 2.", last(alex.getMessages()));

        // Heart, then Strength, are set into slot 1, and max health is expected back at 20, so
        // setting Strength has removed Heart's extra health.
        type(alex, "seteffect Alex heart");
        server.tick(1);
        type(alex, "seteffect Alex strength");
        server.tick(1);
        assertEquals(20, alex.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
    }

    @Test
    void everyEffectItemHasAShapedRecipe() {
        // 13 recipes are expected in all, and only thunder's is checked in detail.
        assertEquals(13, server.getRecipes().size());
        ShapedRecipe thunder = server.getRecipes().get(new NamespacedKey(plugin, "thunder"));
        assertTrue(thunder.getResult().isSimilar(Thunder.createThunder()));
        // The shape rows are joined with spaces: a ring of lightning rods around a glass bottle in
        // the centre.
        assertEquals("MMM MBM MMM", String.join(" ", thunder.getShape()));
        assertEquals(Material.LIGHTNING_ROD, thunder.getIngredientMap().get('M'));
        assertEquals(Material.GLASS_BOTTLE, thunder.getIngredientMap().get('B'));
    }
}
