/*
 * Holds the list of ORDER BY items, each a field value or a distance.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * The ORDER BY clause.
 */
public final class OrderByClause {
    public final List<OrderByExpr> exprs;

    public OrderByClause(List<OrderByExpr> exprs) {
        this.exprs = exprs;
    }
}
