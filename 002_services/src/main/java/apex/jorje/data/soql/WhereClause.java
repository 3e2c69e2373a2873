/*
 * Wraps the single WhereExpr that forms the whole condition of a WHERE clause.
 */
package apex.jorje.data.soql;

/**
 * The WHERE clause.
 */
public final class WhereClause {
    public final WhereExpr expr;

    public WhereClause(WhereExpr expr) {
        this.expr = expr;
    }
}
