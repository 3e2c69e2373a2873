package apex.jorje.semantic.symbol.member.method;

/**
 * Where a method comes from, with the flags that follow from it: whether the user wrote it (and so
 * gets the user-only checks and the system mode wrapper), whether it stays out of its type's
 * method table, whether it is emitted at all, whether calls to it go through a proxy, and whether
 * its body reports code locations.
 */
public enum Generated {
    /** Declared in user source. */
    USER(true, false, true, false, true),
    /** Declared in source of the internal object and exception types. */
    SYSTEM(false, false, true, false, true),
    /** Made by the compiler for a type, such as enum and exception methods. */
    ANONYMOUS(false, false, true, false, false),
    /** Made by the compiler and called through a proxy, such as property accessors. */
    ANONYMOUS_PROXIED(false, false, true, true, false),
    /** Bridge methods that forward to a method with another signature. */
    BRIDGE(false, false, true, false, false),
    /** Methods of built-in and Java types, which exist at runtime and are never emitted. */
    BUILT_IN(false, false, false, false, false),
    /** Compiler-made entry points, such as a trigger's or anonymous block's body, that no user code can call. */
    INTERNAL(false, true, true, false, false);

    /**
     * Only INTERNAL is internal, only BUILT_IN is not emitted, and only ANONYMOUS_PROXIED is
     * proxied.
     */
    public final boolean isUserDefined;
    public final boolean isInternal;
    public final boolean isEmitted;
    public final boolean isProxied;
    public final boolean emitAdditionalCodeLocations;

    /**
     * The arguments follow field order: user defined, internal, emitted, proxied, code locations.
     * USER and SYSTEM differ only in the first.
     */
    Generated(boolean isUserDefined, boolean isInternal, boolean isEmitted, boolean isProxied,
            boolean emitAdditionalCodeLocations) {
        this.isUserDefined = isUserDefined;
        this.isInternal = isInternal;
        this.isEmitted = isEmitted;
        this.isProxied = isProxied;
        this.emitAdditionalCodeLocations = emitAdditionalCodeLocations;
    }
}
