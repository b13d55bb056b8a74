/*
 * Allows auto-complete values to be reloaded once the interval, converted to milliseconds, has
 * passed since the last recorded update; reset clears the timestamp.
 */
package fr.belbelia.commandlib.arguments.constraints;

import fr.belbelia.commandlib.arguments.AutoCompleteConstraint;

import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;

/**
 * Auto-complete values can be reloaded each interval of time
 */
public class TimeConstraint implements AutoCompleteConstraint {

    private long lastUpdateTimestamp = 0;
    private long interval = 0;

    public TimeConstraint(long intervalDuration, TimeUnit timeUnit) {
        interval = timeUnit.toMillis(intervalDuration);
    }

    @Override
    public void autoCompleteValuesUpdated() {
        lastUpdateTimestamp = System.currentTimeMillis();
    }

    @Override
    public boolean canReloadAutoCompleteValues() {
        // With the timestamp at zero, after construction or reset, the elapsed time is the whole
        // current epoch time, so the check passes at once.
        return System.currentTimeMillis() - lastUpdateTimestamp >= interval;
    }

    @Override
    public void reset(CommandSender sender) {
        lastUpdateTimestamp = 0;
    }

}
