package apex.jorje.stubs.system;

/**
 * Stands in for the host: the host's System class, the few members callers' code uses. Exposed to
 * Apex through JavaTypeInfoUtil by apex.jorje.stubs.BuiltInTypes; Apex's
 * {@code System.assert} is bound to {@link #assertTrue}, since assert is a Java keyword.
 */
public final class System {
    private System() {
    }

    public static void debug(Object message) {
        java.lang.System.err.println(message);
    }

    public static void assertTrue(Boolean condition) {
        assertTrue(condition, "Assertion Failed");
    }

    public static void assertTrue(Boolean condition, Object message) {
        if (condition == null || !condition) {
            // Apex throws an uncatchable System.AssertException; this stub throws Java's
            // AssertionError.
            throw new AssertionError(message);
        }
    }

    public static void assertEquals(Object expected, Object actual) {
        assertEquals(expected, actual, "Assertion Failed: Expected: " + expected + ", Actual: " + actual);
    }

    public static void assertEquals(Object expected, Object actual, Object message) {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new AssertionError(message);
        }
    }
}
