// Stand-in for the Paper 1.21 API: the entity types that the plug-in and its host use.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, END_CRYSTAL, ARMOR_STAND, ZOMBIE, ITEM
}
