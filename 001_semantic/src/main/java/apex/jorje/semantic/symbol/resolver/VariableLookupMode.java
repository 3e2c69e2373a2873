package apex.jorje.semantic.symbol.resolver;

/**
 * How a name is looked up: whether static fields are tried before instance fields, and whether
 * locals are tried first.
 */
enum VariableLookupMode {
    /**
     * Arguments are statics first, then locals allowed; the _LOCALS modes also try locals.
     */
    STATICS_FIRST(true, false),
    INSTANCE_FIRST(false, false),
    STATICS_FIRST_LOCALS(true, true),
    INSTANCE_FIRST_LOCALS(false, true);

    private final boolean staticsFirst;
    private final boolean localsAllowed;

    VariableLookupMode(boolean staticsFirst, boolean localsAllowed) {
        this.staticsFirst = staticsFirst;
        this.localsAllowed = localsAllowed;
    }

    public boolean areLocalsAllowed() {
        return localsAllowed;
    }

    public boolean areStaticsFirst() {
        return staticsFirst;
    }
}
