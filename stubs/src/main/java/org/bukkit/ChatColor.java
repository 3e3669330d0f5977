// Stand-in for the Paper 1.21 API: the legacy colour codes, taken from bungeecord-chat.
package org.bukkit;

public enum ChatColor {
    GREEN, RED;

    @Override
    public String toString() {
        return net.md_5.bungee.api.ChatColor.valueOf(name()).toString();
    }
}
