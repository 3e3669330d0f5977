/*
 * The constructor does all the work. It pairs each of the thirteen effect names with one
 * ingredient and registers a shaped recipe for each with the server. Each recipe yields the stack
 * from DrainCommands.getEffectItem, the same stack EffectEquip compares drunk items against, so a
 * crafted item can be equipped by drinking it.
 */
package org.brarevia.Managers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.brarevia.Commands.DrainCommands;
import org.brarevia.Infuse;

/**
 * Registers one crafting recipe per effect item: a glass bottle surrounded by eight of one material.
 */
public class InfuseRecipeManager {

    private final Infuse plugin;

    public InfuseRecipeManager(Infuse plugin) {
        this.plugin = plugin;
        addRecipe("strength", Material.BLAZE_POWDER);
        addRecipe("heart", Material.GOLDEN_APPLE);
        addRecipe("haste", Material.GOLD_BLOCK);
        addRecipe("invis", Material.FERMENTED_SPIDER_EYE);
        addRecipe("feather", Material.FEATHER);
        addRecipe("frost", Material.BLUE_ICE);
        addRecipe("thunder", Material.LIGHTNING_ROD);
        addRecipe("regen", Material.GHAST_TEAR);
        addRecipe("ender", Material.ENDER_EYE);
        addRecipe("ocean", Material.PRISMARINE_SHARD);
        addRecipe("fire", Material.MAGMA_CREAM);
        addRecipe("emerald", Material.EMERALD_BLOCK);
        addRecipe("speed", Material.SUGAR);
    }

    private void addRecipe(String name, Material material) {
        // The key joins the plugin's namespace and the effect name, so each effect gets its own
        // recipe key.
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, name), DrainCommands.getEffectItem(name));
        // 'M' fills the eight outer cells of the 3x3 grid and 'B' the centre.
        recipe.shape("MMM", "MBM", "MMM");
        recipe.setIngredient('M', material);
        recipe.setIngredient('B', Material.GLASS_BOTTLE);
        Bukkit.addRecipe(recipe);
    }
}
