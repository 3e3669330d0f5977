// Stand-in for the Paper 1.21 API: a stack of one material, with its meta and enchantments.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        this.meta = type == Material.POTION ? new PotionMeta() : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy: changes reach the item only through setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    /**
     * Always returns true, unlike Bukkit, which returns false when the meta does not suit the
     * item's material; a null meta is also not taken as clearing it here.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
        return true;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public int removeEnchantment(Enchantment enchantment) {
        Integer level = enchantments.remove(enchantment);
        return level == null ? 0 : level;
    }

    /** The same item but for the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.meta.equals(meta) && other.enchantments.equals(enchantments);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    @Override
    public String toString() {
        String name = meta.getDisplayName();
        return (name == null ? type.name() : net.md_5.bungee.api.ChatColor.stripColor(name)) + (amount == 1 ? "" : " x" + amount);
    }
}
