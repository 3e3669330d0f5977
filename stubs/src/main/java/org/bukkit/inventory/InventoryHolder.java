// Stand-in for the Paper 1.21 API: whatever owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
