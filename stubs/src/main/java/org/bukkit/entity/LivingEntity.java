// Stand-in for the Paper 1.21 API: a living entity with health, attributes and potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20;
    private double lastDamage;

    public LivingEntity(EntityType type, Location location) {
        this(type, UUID.randomUUID(), location);
    }

    protected LivingEntity(EntityType type, UUID uuid, Location location) {
        super(type, uuid, location);
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(20));
        attributes.put(Attribute.GENERIC_ATTACK_DAMAGE, new AttributeInstance(1));
        attributes.put(Attribute.GENERIC_ARMOR, new AttributeInstance(0));
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    public double getLastDamage() {
        return lastDamage;
    }

    /**
     * Takes the raw amount off health with no event, armour or no-damage ticks, unlike Paper,
     * where this call goes through the usual damage handling.
     */
    public void damage(double amount) {
        lastDamage = amount;
        health = Math.max(0, health - amount);
    }

    /** Fires EntityDamageByEntityEvent and, unless it is cancelled, applies its final damage. */
    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this,
                EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            damage(event.getFinalDamage());
        }
    }

    /**
     * Uses a fixed eye height of 1.62 for every entity, unlike Paper, where eye height depends on
     * the entity type and its pose.
     */
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /** Keeps an effect of the same type that is already there with a higher amplifier. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect current = effects.get(effect.getType());
        if (current != null && current.getAmplifier() > effect.getAmplifier()) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** Host side: one tick passes, counting every effect down and dropping the expired ones. */
    public void tick() {
        effects.replaceAll((type, effect) -> new PotionEffect(type, effect.getDuration() - 1, effect.getAmplifier()));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }
}
