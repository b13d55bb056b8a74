/*
 * Checks that VersionComparator orders versions by their numeric parts and that maxVersion returns
 * the newer of two.
 */
package fr.belbelia.translationlib.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionComparatorTest {

    private final VersionComparator comparator = new VersionComparator();

    @Test
    void ordersVersionsNumberByNumber() {
        assertTrue(comparator.compare("1.2", "1.3") < 0);
        assertTrue(comparator.compare("1.10", "1.9") > 0);
        // Missing trailing parts count as zero.
        assertEquals(0, comparator.compare("1.2", "1.2.0"));
        // A -SNAPSHOT suffix ranks below the same release but does not outweigh a higher number.
        assertTrue(comparator.compare("1.0-SNAPSHOT", "1.0") < 0);
        assertTrue(comparator.compare("1.0.1-SNAPSHOT", "1.0") > 0);
    }

    @Test
    void maxVersionKeepsTheNewerOrTheFirstWhenSecondIsNull() {
        assertEquals("1.5", comparator.maxVersion("1.2.0", "1.5"));
        assertEquals("1.2.0", comparator.maxVersion("1.2.0", "1.0"));
        // A null second version leaves the first.
        assertEquals("1.2.0", comparator.maxVersion("1.2.0", null));
    }
}
