// Stand-in for the Paper 1.21 API: a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
