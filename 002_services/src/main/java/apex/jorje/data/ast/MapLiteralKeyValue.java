package apex.jorje.data.ast;

/**
 * One {@code key => value} pair of a map literal.
 */
public final class MapLiteralKeyValue {

    /**
     * Key and value are arbitrary expressions, not restricted to literals.
     */
    public final Expr key;
    public final Expr value;

    public MapLiteralKeyValue(Expr key, Expr value) {
        this.key = key;
        this.value = value;
    }
}
