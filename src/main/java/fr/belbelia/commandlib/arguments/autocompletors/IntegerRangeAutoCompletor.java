package fr.belbelia.commandlib.arguments.autocompletors;

import fr.belbelia.commandlib.arguments.AutoCompletor;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Values are produced again on every call and not cached, so the bounds are read each time a
 * completion is asked for.
 */
public class IntegerRangeAutoCompletor extends AutoCompletor {

    private int min;
    private int max;
    private boolean minInclusive = true;
    private boolean maxExclusive = false;

    /**
     * Create an {@link AutoCompletor} containing all the values contained in the given interval
     * @param min minimum value
     * @param max maximum value
     * @param minInclusive true to keep the minimum value inside the list
     * @param maxExclusive true to exclude the maximum value of the list
     */
    public IntegerRangeAutoCompletor(int min, int max, boolean minInclusive, boolean maxExclusive) {
        this.min = min;
        this.max = max;
        this.minInclusive = minInclusive;
        this.maxExclusive = maxExclusive;
    }

    /**
     * Create an {@link AutoCompletor} containing all the values contained in the given interval using inclusive values
     * @param min minimum value
     * @param max maximum value
     */
    public IntegerRangeAutoCompletor(int min, int max) {
        // The flags keep their field defaults, so both bounds are included.
        this.min = min;
        this.max = max;
    }

    /**
     * With min=1, max=3, minInclusive=false and maxExclusive=true, the range is 2 to 3 (end
     * exclusive), which gives [2]. If min is greater than max the result is empty. max + 1
     * overflows when max is Integer.MAX_VALUE.
     */
    private int[] computeRange() {
        int startInclusive = minInclusive ? min : min + 1;
        int endExclusive = maxExclusive ? max : max + 1;
        return IntStream.range(startInclusive, endExclusive).toArray();
    }

    @Override
    public Collection<String> getAutoCompleteValues() {
        return Arrays.stream(computeRange()).mapToObj(String::valueOf).collect(Collectors.toSet());
    }

}
