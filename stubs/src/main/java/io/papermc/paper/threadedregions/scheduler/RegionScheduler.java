// Stand-in for the Paper 1.21 API: the region scheduler; the stand-in has one region, so it runs on the tick loop.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class RegionScheduler {

    private final BukkitScheduler scheduler;

    public RegionScheduler(BukkitScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Location location, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return scheduler.schedule(task::accept, initialDelayTicks, Math.max(1, periodTicks));
    }
}
