// Stand-in for the Paper 1.21 API: runs tasks on the ticks of the host's tick loop.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * The plug-in argument is ignored here, while Bukkit ties each task to its owner.
     */
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(t -> task.run(), delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(t -> task.run(), delay, Math.max(1, period));
    }

    public List<BukkitTask> getPendingTasks() {
        return new ArrayList<>(tasks);
    }

    /** Host side: a delay under one tick runs on the next tick; a period of 0 runs once. */
    public Task schedule(Consumer<Task> body, long delay, long period) {
        Task task = new Task(body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Host side: one tick passes, and every task due on it runs. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                task.body.accept(task);
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    task.cancel();
                }
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    /** Host side: cancels every task, as when the plug-in is disabled. */
    public void cancelTasks() {
        tasks.forEach(Task::cancel);
        tasks.clear();
    }

    public static class Task implements BukkitTask, ScheduledTask {

        private final Consumer<Task> body;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Consumer<Task> body, long nextRun, long period) {
            this.body = body;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
