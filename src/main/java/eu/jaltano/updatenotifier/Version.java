package eu.jaltano.updatenotifier;

/**
 * A version number major.minor.patch, such as 8.22.1.
 */
public class Version {

    private final int major;
    private final int minor;
    private final int patch;

    /**
     * Parses "x.y.z"; a missing minor or patch counts as 0 ("8.22" is 8.22.0), and a qualifier after
     * '-' or '+' ("8.22.1-SNAPSHOT") is ignored.
     *
     * @param version the text to parse
     * @throws IllegalArgumentException if the text is not such a version
     */
    public Version(String version) {
        // Only the text before the first '-' or '+' is parsed, then cut on dots: "8.22.1-rc+5"
        // gives ["8", "22", "1"].
        String[] parts = version.trim().split("[-+]", 2)[0].split("\\.");
        if (parts.length > 3) {
            throw new IllegalArgumentException("Not a x.y.z version: " + version);
        }
        // An empty part, as in "8..1", or text such as "v8" makes parseInt throw
        // NumberFormatException, which is an IllegalArgumentException.
        this.major = Integer.parseInt(parts[0]);
        this.minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        this.patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        if (major < 0 || minor < 0 || patch < 0) {
            throw new IllegalArgumentException("Negative version number: " + version);
        }
    }

    /**
     * @param major the major number
     * @param minor the minor number
     * @param patch the patch number
     */
    public Version(int major, int minor, int patch) {
        // Unlike the parsing constructor, this one does not refuse negative numbers.
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * @param other another version
     * @return true if this version comes strictly after the other one
     */
    public boolean isGreater(Version other) {
        // Numbers compare field by field, so 8.10.0 is after 8.9.5, unlike a plain text
        // comparison.
        if (major != other.major) {
            return major > other.major;
        }
        if (minor != other.minor) {
            return minor > other.minor;
        }
        return patch > other.patch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Version other)) {
            return false;
        }
        return major == other.major && minor == other.minor && patch == other.patch;
    }

    @Override
    public int hashCode() {
        // Equal versions give equal hashes, as equals requires. For example, 8.22.1 gives
        // (8*31+22)*31+1 = 8371.
        return (major * 31 + minor) * 31 + patch;
    }

    /**
     * @return the version as "x.y.z"
     */
    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
