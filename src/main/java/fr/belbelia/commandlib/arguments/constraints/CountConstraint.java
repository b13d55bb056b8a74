/*
 * Limits how many times auto-complete values may be reloaded: each update adds the increment to a
 * running count, reloads stay allowed while the count is below maxCount, and reset puts the count
 * back to zero whatever the sender.
 */
package fr.belbelia.commandlib.arguments.constraints;

import fr.belbelia.commandlib.arguments.AutoCompleteConstraint;

import org.bukkit.command.CommandSender;

public class CountConstraint implements AutoCompleteConstraint {

    private long maxCount;
    private long increment;
    private long count = 0;

    public CountConstraint(long maxCount, long increment) {
        this.maxCount = maxCount;
        this.increment = increment;
    }

    public CountConstraint(long maxCount) {
        this(maxCount, 1L);
    }

    @Override
    public void autoCompleteValuesUpdated() {
        count += increment;
    }

    @Override
    public boolean canReloadAutoCompleteValues() {
        // With maxCount 3 and increment 1, three updates bring count to 3 and block reloads until
        // reset.
        return count < maxCount;
    }

    @Override
    public void reset(CommandSender sender) {
        count = 0;
    }

}
