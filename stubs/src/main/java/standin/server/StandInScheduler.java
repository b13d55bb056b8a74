// Stand-in Paper server: the scheduler, which runs tasks on the ticks of the main thread or at once on other threads.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs tasks as the host does: a synchronous task on the main thread at the first tick at or after its due tick (a
 * delay of 0 or 1 means the next tick), again every period ticks for a timer; an asynchronous task at once on a
 * thread of a pool. A task that throws is logged and keeps its schedule.
 */
public class StandInScheduler implements BukkitScheduler {

    private static final Logger LOGGER = Logger.getLogger("Scheduler");

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private volatile int currentTick;

    /**
     * A scheduled task.
     */
    final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private final boolean sync;
        private volatile long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin owner, Runnable runnable, long nextRun, long period, boolean sync) {
            this.id = nextId.getAndIncrement();
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
            this.sync = sync;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
        }

        private void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                LOGGER.log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", e);
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        checkEnabled(plugin);
        Task scheduled = new Task(plugin, task, currentTick, -1, false);
        tasks.put(scheduled.id, scheduled);
        asyncPool.execute(() -> {
            if (!scheduled.cancelled) {
                scheduled.run();
            }
            tasks.remove(scheduled.id);
        });
        return scheduled;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period <= 0 ? 1 : period);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Cancels every task of a plug-in; called when it is disabled.
     */
    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(task -> task.owner == plugin).forEach(Task::cancel);
    }

    /**
     * @return the number of ticks run so far
     */
    public int getCurrentTick() {
        return currentTick;
    }

    /**
     * Runs one tick on the calling (main) thread: the synchronous tasks now due, oldest first.
     */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.sync && task.nextRun <= currentTick) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            task.run();
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                tasks.remove(task.id);
            }
        }
    }

    /**
     * Stops taking asynchronous tasks and waits for the running ones.
     *
     * @return false if some were still running after the wait
     */
    public boolean shutdown(long timeoutSeconds) {
        asyncPool.shutdown();
        try {
            return asyncPool.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        checkEnabled(plugin);
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period, true);
        tasks.put(task.id, task);
        return task;
    }

    private static void checkEnabled(Plugin plugin) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        }
    }
}
