// Stand-in for the Paper 1.21 API: a player swaps the items in their hands.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent {

    /**
     * Ignores both items, which Paper's event keeps.
     */
    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
        super(player);
    }
}
