package apex.jorje.semantic.bcl.validators;

/**
 * Who may call a built-in method that is restricted to internal use: each flag grants access in
 * one situation (Visibility reads them; allowOnlyInTesting and allowOnlyInRealTesting instead
 * deny access outside tests).
 */
public class JavaSfdcOnlyAnnotation {
    /**
     * All flags are final, so an instance describes one fixed set of restrictions.
     */
    private final boolean allowInApexFiles;
    private final boolean allowInternalSfdc;
    private final boolean allowOnlyInRealTesting;
    private final boolean allowOnlyInTesting;
    private final boolean allowPrivate;
    private final boolean allowTesting;
    private final boolean allowTrustedApplications;

    /**
     * The booleans are taken in alphabetical order of their names; swapping two still compiles, so
     * every call must pass them in exactly this order.
     */
    public JavaSfdcOnlyAnnotation(boolean allowInApexFiles, boolean allowInternalSfdc, boolean allowOnlyInRealTesting,
            boolean allowOnlyInTesting, boolean allowPrivate, boolean allowTesting, boolean allowTrustedApplications) {
        this.allowInApexFiles = allowInApexFiles;
        this.allowInternalSfdc = allowInternalSfdc;
        this.allowOnlyInRealTesting = allowOnlyInRealTesting;
        this.allowOnlyInTesting = allowOnlyInTesting;
        this.allowPrivate = allowPrivate;
        this.allowTesting = allowTesting;
        this.allowTrustedApplications = allowTrustedApplications;
    }

    /**
     * Code in the accessible system namespaces may call it.
     */
    public boolean isAllowInApexFiles() {
        return allowInApexFiles;
    }

    public boolean isAllowInternalSfdc() {
        return allowInternalSfdc;
    }

    public boolean isAllowOnlyInRealTesting() {
        return allowOnlyInRealTesting;
    }

    public boolean isAllowOnlyInTesting() {
        return allowOnlyInTesting;
    }

    public boolean isAllowPrivate() {
        return allowPrivate;
    }

    public boolean isAllowTesting() {
        return allowTesting;
    }

    public boolean isAllowTrustedApplications() {
        return allowTrustedApplications;
    }
}
