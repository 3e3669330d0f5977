// Stand-in for the Paper 1.21 API: the enchantments that the plug-in names.
package org.bukkit.enchantments;

public enum Enchantment {
    FORTUNE
}
