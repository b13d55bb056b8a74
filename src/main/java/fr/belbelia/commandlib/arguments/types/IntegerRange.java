package fr.belbelia.commandlib.arguments.types;

import java.util.Iterator;

/**
 * Inclusive range of ints stepped by inc; iteration includes end when reached exactly.
 */
public class IntegerRange implements Iterable<Integer>
{
    private int start;
    private int end;
    private int inc;

    /**
     * Nothing checks that end lies in the direction of inc. For example, (5, 1, 1) yields nothing,
     * and (0, 10, 3) yields 0, 3, 6, 9 without 10.
     */
    public IntegerRange(int start, int end, int inc)
    {
        this.start = start;
        this.end = end;
        this.inc = inc;
    }

    @Override
    public Iterator<Integer> iterator()
    {
        return new IntegerRangeIterator();
    }

    private class IntegerRangeIterator implements Iterator<Integer>
    {
        // A long, so stepping past Integer.MAX_VALUE ends the iteration instead of wrapping around.
        private long current = start;

        @Override
        public boolean hasNext()
        {
            // A zero step yields nothing instead of looping forever.
            if(inc == 0)
                return false;

            // The sign of inc decides the direction of the end comparison.
            return inc > 0 ? current <= end : current >= end;
        }

        @Override
        public Integer next()
        {
            // The cast does not lose anything after a true hasNext, since current then lies
            // between start and end, which are both ints.
            int val = (int) current;
            current += inc;
            return val;
        }
    }
}
