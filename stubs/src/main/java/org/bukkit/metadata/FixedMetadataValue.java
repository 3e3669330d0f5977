// Stand-in for the Paper 1.21 API: a metadata value that a plug-in sets on an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue {

    /**
     * Keeps neither argument; Bukkit's holds the value for later reads.
     */
    public FixedMetadataValue(Plugin owningPlugin, Object value) {
    }
}
