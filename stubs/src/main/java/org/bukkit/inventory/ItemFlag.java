// Stand-in for the Paper 1.21 API: tooltip flags of an item.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ADDITIONAL_TOOLTIP
}
