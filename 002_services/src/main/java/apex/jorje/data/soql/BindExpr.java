package apex.jorje.data.soql;

/**
 * One {@code field = value} item of a BIND clause.
 */
public final class BindExpr {
    public final FieldIdentifier field;
    public final QueryLiteral value;

    /**
     * The value is a QueryLiteral, so a bound Apex expression cannot appear here.
     */
    public BindExpr(FieldIdentifier field, QueryLiteral value) {
        this.field = field;
        this.value = value;
    }
}
