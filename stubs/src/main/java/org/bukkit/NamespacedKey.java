// Stand-in for the Paper 1.21 API: a key in a plug-in's namespace.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    private final String id;

    public NamespacedKey(Plugin plugin, String key) {
        // Unlike Bukkit, invalid characters are not rejected here.
        this.id = plugin.getName().toLowerCase() + ":" + key.toLowerCase();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey key && key.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
