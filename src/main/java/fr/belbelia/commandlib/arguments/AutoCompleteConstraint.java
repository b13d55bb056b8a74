/*
 * Contract deciding when an argument's auto-complete values may be reloaded, with static factories
 * for time-based and count-based implementations. Arguments.setAutoCompleteReloadConstraint
 * attaches one to an argument or flag by label.
 */
package fr.belbelia.commandlib.arguments;

import fr.belbelia.commandlib.arguments.constraints.CountConstraint;
import fr.belbelia.commandlib.arguments.constraints.TimeConstraint;

import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;

public interface AutoCompleteConstraint {

    static TimeConstraint time(long duration, TimeUnit timeUnit) {
        return new TimeConstraint(duration, timeUnit);
    }

    static CountConstraint count(long count, long increment) {
        return new CountConstraint(count, increment);
    }

    static CountConstraint count(long count) {
        return new CountConstraint(count);
    }

    void autoCompleteValuesUpdated();

    boolean canReloadAutoCompleteValues();

    void reset(CommandSender sender);

}
