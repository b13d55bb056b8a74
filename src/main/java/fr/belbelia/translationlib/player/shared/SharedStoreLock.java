/*
 * Hands every caller in the JVM that names the same key one shared ReentrantLock, stored in the
 * system properties under a prefixed name, so that code in separate plugins with their own class
 * loaders still meets the same object. forKey finds or registers the lock. callExclusive and
 * runExclusive then run an action while holding it, and give up after a five-second wait.
 */
package fr.belbelia.translationlib.player.shared;

import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * JVM-wide lock keyed by shared store name.
 *
 * <p>Multiple plugin instances in the same JVM share the same logical store lock.</p>
 */
public final class SharedStoreLock {

    private static final String KEY_PREFIX = "fr.belbelia.translationlib.lock.v1.";
    private static final long LOCK_TIMEOUT_SECONDS = 5L;

    private final String key;
    private final ReentrantLock lock;

    private SharedStoreLock(String key, ReentrantLock lock) {
        this.key = key;
        this.lock = lock;
    }

    public static SharedStoreLock forKey(String key) {
        String propertyKey = KEY_PREFIX + key;
        Properties properties = System.getProperties();
        ReentrantLock candidate = new ReentrantLock();
        // putIfAbsent is atomic, so when two callers race, the loser's fresh lock is dropped and
        // both end up with the stored one.
        Object previous = properties.putIfAbsent(propertyKey, candidate);
        ReentrantLock lock = previous != null ? (ReentrantLock) previous : candidate;
        return new SharedStoreLock(propertyKey, lock);
    }

    public <T> T callExclusive(Supplier<T> action) {
        boolean acquired = false;
        try {
            // Because the lock is reentrant, a thread already inside an exclusive action can nest
            // another call on the same key without waiting.
            acquired = lock.tryLock(LOCK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!acquired) {
                throw new IllegalStateException(
                        "[TranslationLib] Could not acquire shared store lock '"
                                + key
                                + "' within "
                                + LOCK_TIMEOUT_SECONDS
                                + "s."
                );
            }
            return action.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(
                    "[TranslationLib] Interrupted while acquiring shared store lock '" + key + "'.",
                    e
            );
        } finally {
            // Unlocking is skipped when acquisition timed out or was interrupted, because
            // ReentrantLock.unlock throws IllegalMonitorStateException for a thread that does not
            // hold it.
            if (acquired) {
                lock.unlock();
            }
        }
    }

    public void runExclusive(Runnable action) {
        callExclusive(() -> {
            action.run();
            return null;
        });
    }
}
