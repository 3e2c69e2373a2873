package apex.jorje.data.sosl;

/**
 * The USING clause of a search.
 */
public final class SoslUsingClause {
    /**
     * Only the kind of search. The clause holds nothing else.
     */
    public final UsingType type;

    public SoslUsingClause(UsingType type) {
        this.type = type;
    }
}
