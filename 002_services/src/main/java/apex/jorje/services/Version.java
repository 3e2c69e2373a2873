package apex.jorje.services;

/**
 * The API versions the compiler knows, by internal release number, in ascending order. Behaviour
 * that changed between releases is gated by comparing a unit's version with these constants.
 * Release numbers step by 2 per API version: release 200 is API version 45.0.
 */
public enum Version {
    V146(146),
    V148(148),
    V154(154),
    V156(156),
    V164(164),
    V168(168),
    V170(170),
    V172(172),
    V174(174),
    V178(178),
    V184(184),
    V194(194),
    V200(200),
    V202(202),

    /**
     * No version given. As the upper bound of {@link #isBetween} it leaves the range open.
     */
    NOT_SPECIFIED(Integer.MAX_VALUE);

    /**
     * The oldest version: every version compares greater than or equal to it.
     */
    public static final Version MIN = V146;

    /**
     * The version code is compiled at unless it asks for another.
     */
    public static final Version CURRENT = V202;

    /**
     * Offset used by toExternal. V200 gives (200 - 110) / 2.0 = 45.0, and V202 gives (202 - 110) /
     * 2.0 = 46.0.
     */
    private static final int FIRST_RELEASE = 110;

    private final int internal;

    Version(int internal) {
        this.internal = internal;
    }

    /**
     * Returns the version with the given internal release number.
     *
     * @throws IllegalArgumentException if no version has that number
     */
    public static Version fromInternal(int internal) {
        for (Version version : values()) {
            // NOT_SPECIFIED is skipped, so fromInternal(Integer.MAX_VALUE) throws rather than
            // returning it.
            if (version != NOT_SPECIFIED && version.internal == internal) {
                return version;
            }
        }
        throw new IllegalArgumentException("Unknown internal version: " + internal);
    }

    /**
     * The API version number as users write it, e.g. 45.0 for V200.
     */
    public double toExternal() {
        if (this == NOT_SPECIFIED) {
            throw new IllegalStateException("No external number for " + name());
        }
        return (internal - FIRST_RELEASE) / 2.0;
    }

    public boolean isLessThan(Version other) {
        return internal < other.internal;
    }

    public boolean isLessThanOrEqual(Version other) {
        return internal <= other.internal;
    }

    public boolean isGreaterThan(Version other) {
        return internal > other.internal;
    }

    public boolean isGreaterThanOrEqual(Version other) {
        // A null bound counts as met, so isBetween(null, max) has no lower bound. The other
        // comparisons throw NullPointerException on null.
        return other == null || internal >= other.internal;
    }

    /**
     * Both bounds are inclusive; a max of NOT_SPECIFIED means no upper bound.
     */
    public boolean isBetween(Version min, Version max) {
        // max must not be null, because isLessThanOrEqual dereferences it. NOT_SPECIFIED would
        // pass that check anyway, through Integer.MAX_VALUE.
        return isGreaterThanOrEqual(min) && (max == NOT_SPECIFIED || isLessThanOrEqual(max));
    }

    /**
     * The external number (e.g. "45.0"), as shown in messages.
     */
    @Override
    public String toString() {
        // NOT_SPECIFIED prints its name because toExternal throws for it.
        return this == NOT_SPECIFIED ? name() : String.valueOf(toExternal());
    }
}
