/*
 * An inclusive float range with a step. Each iterator starts at start and adds inc while the value
 * stays on the near side of end, and it stops early once an addition no longer changes the value.
 */
package fr.belbelia.commandlib.arguments.types;

import java.util.Iterator;

public class FloatRange implements Iterable<Float>
{
    private float start;
    private float end;
    private float inc;

    public FloatRange(float start, float end, float inc)
    {
        this.start = start;
        this.end = end;
        this.inc = inc;
    }

    public float getStart()
    {
        return start;
    }

    public float getEnd()
    {
        return end;
    }

    public float getInc()
    {
        return inc;
    }

    @Override
    public Iterator<Float> iterator()
    {
        return new FloatRangeIterator();
    }

    private class FloatRangeIterator implements Iterator<Float>
    {
        private float current = start;
        /**
         * Set when adding inc left current unchanged: at 16777216 with inc 1 the sum rounds back
         * to 16777216, so iteration ends after that value instead of repeating it.
         */
        private boolean stalled;

        @Override
        public boolean hasNext()
        {
            if(inc == 0 || stalled)
                return false;

            // The end is inclusive in the step's direction, and a step that points away from end
            // yields nothing.
            return inc > 0 ? current <= end : current >= end;
        }

        @Override
        public Float next()
        {
            float val = current;
            current += inc;
            stalled = current == val;
            return val;
        }
    }
}
