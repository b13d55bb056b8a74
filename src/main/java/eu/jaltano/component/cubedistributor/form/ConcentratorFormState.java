package eu.jaltano.component.cubedistributor.form;

import eu.jaltano.common.items.LasersColor;

import java.util.HashSet;
import java.util.Set;

public final class ConcentratorFormState implements CubeFormState
{
    /**
     * A single received laser snapshot: colour, light level and the senders that emitted it.
     */
    static final class ReceivedLaserData
    {
        final LasersColor color;
        final int lightLevel;
        final Set<Integer> originSenderIds;

        ReceivedLaserData(LasersColor color, int lightLevel, Set<Integer> originSenderIds)
        {
            this.color = color;
            this.lightLevel = lightLevel;
            this.originSenderIds = originSenderIds;
        }
    }

    private Set<ReceivedLaserData> current = new HashSet<>();
    private Set<ReceivedLaserData> previous = new HashSet<>();

    void absorb(LasersColor color, int lightLevel, Set<Integer> originSenderIds)
    {
        // Two laser data objects are never equal, because ReceivedLaserData does not override
        // equals, so duplicate hits within one tick each add an entry.
        current.add(new ReceivedLaserData(color, lightLevel, originSenderIds));
    }

    /**
     * End-of-tick rotation: {@code previous} now exposes the set
     * collected during the tick that just ended, and {@code current}
     * starts collecting for the tick about to begin.
     */
    void shift()
    {
        // The set is handed over without copying, so callers of previous() see the same set object
        // until the next shift.
        previous = current;
        // A fresh set is needed here; clearing the old one would also empty previous.
        current = new HashSet<>();
    }

    Set<ReceivedLaserData> previous()
    {
        return previous;
    }
}
