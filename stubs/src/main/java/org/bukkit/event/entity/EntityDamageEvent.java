// Stand-in for the Paper 1.21 API: damage to an entity, as a BASE amount and an ARMOR modifier.
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {

    public enum DamageCause {
        ENTITY_ATTACK, FALL
    }

    public enum DamageModifier {
        BASE, ARMOR
    }

    private final Entity entity;
    private final DamageCause cause;
    private final Map<DamageModifier, Double> modifiers = new EnumMap<>(DamageModifier.class);

    /** ARMOR starts at -damage x armor x 0.04, from the entity's GENERIC_ARMOR value. */
    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        double armor = entity instanceof LivingEntity living ? living.getAttribute(Attribute.GENERIC_ARMOR).getBaseValue() : 0;
        modifiers.put(DamageModifier.BASE, damage);
        // A flat 4% per armour point with no toughness or cap, unlike vanilla, where armour
        // reduction also depends on the damage and the toughness.
        modifiers.put(DamageModifier.ARMOR, -damage * armor * 0.04);
    }

    public Entity getEntity() {
        return entity;
    }

    public EntityType getEntityType() {
        return entity.getType();
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return modifiers.get(DamageModifier.BASE);
    }

    public void setDamage(double damage) {
        modifiers.put(DamageModifier.BASE, damage);
    }

    public double getDamage(DamageModifier modifier) {
        return modifiers.get(modifier);
    }

    public void setDamage(DamageModifier modifier, double damage) {
        modifiers.put(modifier, damage);
    }

    public double getFinalDamage() {
        return modifiers.values().stream().mapToDouble(Double::doubleValue).sum();
    }
}
