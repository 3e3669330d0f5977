// Stand-in for the Paper 1.21 API: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();

    boolean isCancelled();
}
