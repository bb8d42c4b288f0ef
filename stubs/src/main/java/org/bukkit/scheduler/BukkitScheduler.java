/* Stand-in for the server API's scheduler: delayed tasks run when the Server lets their ticks pass. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(long due, Runnable run) {}

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(now + delay, task));
    }

    /** Lets n ticks pass, running each task in the tick it falls due. */
    public void tick(long n) {
        for (long i = 0; i < n; i++) {
            now++;
            List<Task> due = tasks.stream().filter(t -> t.due() <= now).toList();
            tasks.removeAll(due);
            due.forEach(t -> t.run().run());
        }
    }
}
