/*
 * An inclusive numeric range with a step that can be iterated; each new iterator starts at start
 * and keeps adding inc until the value passes end.
 */
package fr.belbelia.commandlib.arguments.types;

import java.util.Iterator;

public class DoubleRange implements Iterable<Double>
{
    private double start;
    private double end;
    private double inc;

    public DoubleRange(double start, double end, double inc)
    {
        this.start = start;
        this.end = end;
        this.inc = inc;
    }

    public double getStart()
    {
        return start;
    }

    public double getEnd()
    {
        return end;
    }

    public double getInc()
    {
        return inc;
    }

    @Override
    public Iterator<Double> iterator()
    {
        return new DoubleRangeIterator();
    }

    private class DoubleRangeIterator implements Iterator<Double>
    {
        private double current = start;

        @Override
        public boolean hasNext()
        {
            // A zero step would never move, so this case yields nothing.
            if(inc == 0)
                return false;

            // The end is inclusive in the step's direction: start 0, end 1, inc 0.5 yields 0, 0.5
            // and 1, and a step that points away from end yields nothing.
            return inc > 0 ? current <= end : current >= end;
        }

        @Override
        public Double next()
        {
            double val = current;
            current += inc;
            return val;
        }
    }
}
