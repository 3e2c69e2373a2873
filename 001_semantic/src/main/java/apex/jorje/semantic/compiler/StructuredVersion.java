package apex.jorje.semantic.compiler;

/**
 * A managed package version, major.minor, such as the version a source file pins for a namespace.
 */
public class StructuredVersion {
    /**
     * No equals or hashCode, so two versions are equal only by identity.
     */
    private final int major;
    private final int minor;

    public StructuredVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
