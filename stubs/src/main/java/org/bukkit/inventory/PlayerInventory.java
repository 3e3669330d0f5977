// Stand-in for the Paper 1.21 API: a player's 36 slots, with the main hand at slot 0, and the off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory() {
        super(36, "Crafting");
    }

    /**
     * Slot 0 always; Paper uses the selected hotbar slot.
     */
    public ItemStack getItemInMainHand() {
        return getItem(0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}
