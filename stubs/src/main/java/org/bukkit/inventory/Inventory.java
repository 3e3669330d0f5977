// Stand-in for the Paper 1.21 API: a row of item slots, with a title.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    /** The first slot that holds nothing or a used-up stack, or -1. */
    public int firstEmpty() {
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] == null || contents[slot].getAmount() <= 0) {
                return slot;
            }
        }
        return -1;
    }

    /** Puts each item into the first empty slot; what finds no room comes back, by its argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot >= 0) {
                contents[slot] = items[i];
            } else {
                left.put(i, items[i]);
            }
        }
        return left;
    }
}
