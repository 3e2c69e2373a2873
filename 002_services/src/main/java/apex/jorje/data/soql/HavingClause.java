/*
 * Wraps a WhereExpr, so HAVING conditions share the WHERE condition form.
 */
package apex.jorje.data.soql;

/**
 * The HAVING clause.
 */
public final class HavingClause {
    public final WhereExpr expr;

    public HavingClause(WhereExpr expr) {
        this.expr = expr;
    }
}
