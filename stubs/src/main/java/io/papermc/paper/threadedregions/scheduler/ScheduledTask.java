// Stand-in for the Paper 1.21 API: a task of the region scheduler.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    void cancel();
}
