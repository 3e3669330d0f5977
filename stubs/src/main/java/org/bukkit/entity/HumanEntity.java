// Stand-in for the Paper 1.21 API: a human with an inventory, an open view and item cooldowns.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private InventoryView openView;

    protected HumanEntity(UUID uuid, Location location) {
        super(EntityType.PLAYER, uuid, location);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top);
        return openView;
    }

    /**
     * Gives null until openInventory is called, unlike Bukkit, which returns the player's own
     * inventory view when nothing else is open.
     */
    public InventoryView getOpenInventory() {
        return openView;
    }

    public int getCooldown(Material material) {
        return cooldowns.getOrDefault(material, 0);
    }

    public void setCooldown(Material material, int ticks) {
        cooldowns.put(material, ticks);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.replaceAll((material, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }
}
