// Stands in for the game server's scheduler: one server thread, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));

    public Future<?> runTask(JavaPlugin plugin, Runnable task) {
        return thread.submit(logged(task));
    }

    public Future<?> runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return thread.scheduleAtFixedRate(logged(task), delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        thread.shutdownNow();
    }

    /**
     * What a task throws is printed, as a server logs it, and a repeating task goes on.
     */
    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        };
    }
}
