/*
 * Holds the list of objects named after FROM, each with its optional alias.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * The FROM clause.
 */
public final class FromClause {
    public final List<FromExpr> exprs;

    public FromClause(List<FromExpr> exprs) {
        this.exprs = exprs;
    }
}
