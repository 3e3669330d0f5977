// Stand-in for the Paper 1.21 API: an end crystal, whose beam can point at a place.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class EnderCrystal extends Entity {

    private Location beamTarget;

    public EnderCrystal(Location location) {
        super(EntityType.END_CRYSTAL, UUID.randomUUID(), location);
    }

    public Location getBeamTarget() {
        return beamTarget;
    }

    public void setBeamTarget(Location target) {
        beamTarget = target == null ? null : target.clone();
    }
}
