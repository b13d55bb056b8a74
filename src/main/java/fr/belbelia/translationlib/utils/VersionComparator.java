package fr.belbelia.translationlib.utils;

import java.util.Comparator;

/**
 * Orders plugin versions such as {@code 1.2}, {@code 1.10.3} or {@code 2.0-SNAPSHOT}.
 * <p>The release part (before the first '-') is compared number by number, so
 * {@code 1.10 > 1.9}, and a missing number counts as 0, so {@code 1.2 == 1.2.0}. For equal release
 * parts, a version with a qualifier is older than the one without ({@code 1.0-SNAPSHOT < 1.0}), and two
 * qualifiers are compared as text, ignoring case. A null version is older than any other.</p>
 */
public class VersionComparator implements Comparator<String> {

    /**
     * Compares two plugin versions.
     *
     * @return a negative number when {@code version1} is older, 0 when both are the same version,
     * a positive number when it is newer
     */
    @Override
    public int compare(String version1, String version2) {
        if (version1 == null || version2 == null) {
            // Nulls come first: null against null gives 0, null against any version gives -1.
            return version1 == null ? (version2 == null ? 0 : -1) : 1;
        }
        // Surrounding blanks are ignored, so " 1.2" equals "1.2".
        String[] split1 = splitQualifier(version1.trim());
        String[] split2 = splitQualifier(version2.trim());

        String[] numbers1 = split1[0].split("\\.");
        String[] numbers2 = split2[0].split("\\.");
        for (int i = 0; i < Math.max(numbers1.length, numbers2.length); i++) {
            // A part without leading digits, like "x" or the empty part of "1..2", counts as 0.
            long number1 = i < numbers1.length ? leadingNumber(numbers1[i]) : 0;
            long number2 = i < numbers2.length ? leadingNumber(numbers2[i]) : 0;
            if (number1 != number2) {
                return Long.compare(number1, number2);
            }
        }

        String qualifier1 = split1[1];
        String qualifier2 = split2[1];
        if (qualifier1.isEmpty() || qualifier2.isEmpty()) {
            // A release is newer than any pre-release of the same numbers.
            return Boolean.compare(qualifier1.isEmpty(), qualifier2.isEmpty());
        }
        // Text order, so digits inside qualifiers compare by character: "rc10" sorts before "rc2".
        return qualifier1.compareToIgnoreCase(qualifier2);
    }

    /**
     * Returns the newer of two versions; the first when both are the same version.
     *
     * @param version1 a version
     * @param version2 another version, may be null
     * @return the newer version
     */
    public String maxVersion(String version1, String version2) {
        // With a null second version the first is returned; with only the first null, the second.
        return compare(version1, version2) >= 0 ? version1 : version2;
    }

    /**
     * Splits "1.2.3-beta" into "1.2.3" and "beta" (empty when there is no qualifier).
     */
    private static String[] splitQualifier(String version) {
        // Only the first '-' splits, so "1.0-beta-2" has the qualifier "beta-2".
        int index = version.indexOf('-');
        if (index < 0) {
            return new String[]{version, ""};
        }
        return new String[]{version.substring(0, index), version.substring(index + 1)};
    }

    /**
     * The digits a part starts with, e.g. 3 for "3rc1"; 0 when it starts with none.
     */
    private static long leadingNumber(String part) {
        int end = 0;
        // At most 18 digits are read, which always fits in a long; later digits are ignored, so
        // numbers that differ only past the 18th digit compare equal.
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
