// Stand-in for the Paper 1.21 API: a plug-in.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
