// Stand-in for the server API: runs tasks on server ticks; tick() runs one tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(Plugin plugin, Runnable task) {
        this.runTaskTimer(plugin, task, 1L, 0L);
    }

    /** A period of 0 runs the task once. */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // The server instead treats a period of 0 as 1, repeating every tick.
        this.tasks.add(new Task(plugin, task, this.currentTick + Math.max(1L, delay), period));
    }

    public void cancelTasks(Plugin plugin) {
        this.tasks.removeIf(task -> task.plugin == plugin);
    }

    public void tick() {
        this.currentTick++;
        for (Task task : new ArrayList<>(this.tasks)) {
            if (task.next <= this.currentTick && this.tasks.remove(task)) {
                if (task.period > 0L) {
                    this.tasks.add(new Task(task.plugin, task.runnable, task.next + task.period, task.period));
                }
                task.runnable.run();
            }
        }
    }

    private record Task(Plugin plugin, Runnable runnable, long next, long period) {
    }
}
