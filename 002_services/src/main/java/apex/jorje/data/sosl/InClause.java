package apex.jorje.data.sosl;

/**
 * The IN ... FIELDS clause; the scope is its text (ALL, NAME, EMAIL, ...).
 */
public final class InClause {
    /**
     * Held as plain text, so this class does not check the scope word.
     */
    public final String scope;

    public InClause(String scope) {
        this.scope = scope;
    }
}
