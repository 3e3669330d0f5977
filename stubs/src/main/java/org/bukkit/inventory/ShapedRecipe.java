// Stand-in for the Paper 1.21 API: a shaped crafting recipe.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape;
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() {
        return key;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    public ShapedRecipe shape(String... rows) {
        shape = rows.clone();
        return this;
    }

    public String[] getShape() {
        return shape.clone();
    }

    /**
     * Accepts any symbol, unlike Bukkit, which throws when the symbol does not appear in the
     * shape.
     */
    public ShapedRecipe setIngredient(char symbol, Material material) {
        ingredients.put(symbol, material);
        return this;
    }

    public Map<Character, Material> getIngredientMap() {
        return new HashMap<>(ingredients);
    }
}
