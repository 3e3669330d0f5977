// Stand-in for the Paper 1.21 API: a world of blocks (AIR unless set) and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Location> strikes = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Entities whose position lies in the box of the given half sizes around the centre. */
    public List<Entity> getNearbyEntities(Location centre, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - centre.getX()) <= dx && Math.abs(at.getY() - centre.getY()) <= dy
                    && Math.abs(at.getZ() - centre.getZ()) <= dz) {
                found.add(entity);
            }
        }
        return found;
    }

    /** An end crystal for END_CRYSTAL, a plain mob for any other type. */
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.END_CRYSTAL ? new EnderCrystal(location) : new LivingEntity(type, location);
        entities.add(entity);
        return entity;
    }

    /** An item lying on the ground at the place. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(location, item);
        entities.add(dropped);
        return dropped;
    }

    /** Host side: puts an entity, such as a joining player, into this world. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * Paper spawns a damaging bolt entity; this stub only records the place.
     */
    public void strikeLightning(Location location) {
        strikes.add(location.clone());
    }

    /** Host side: every place lightning struck. */
    public List<Location> getStrikes() {
        return strikes;
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra, Object data) {
    }
}
