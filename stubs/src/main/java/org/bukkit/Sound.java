// Stand-in for the Paper 1.21 API: sounds, which the stand-in does not play.
package org.bukkit;

public enum Sound {
    BLOCK_BEACON_AMBIENT, BLOCK_BEACON_POWER_SELECT, BLOCK_BREWING_STAND_BREW, ENTITY_SNIFFER_EAT
}
