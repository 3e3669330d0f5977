// Stand-in for the Paper 1.21 API: the attributes of a living entity.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE, GENERIC_ARMOR
}
