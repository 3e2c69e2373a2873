/*
 * Wraps the one FindValue that holds the text a SOSL search looks for.
 */
package apex.jorje.data.sosl;

/**
 * The FIND clause.
 */
public final class FindClause {
    public final FindValue search;

    public FindClause(FindValue search) {
        this.search = search;
    }
}
