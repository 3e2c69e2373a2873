/*
 * Holds the list of objects a SOSL RETURNING clause names, each a ReturningExpr.
 */
package apex.jorje.data.sosl;

import java.util.List;

/**
 * The RETURNING clause.
 */
public final class ReturningClause {
    public final List<ReturningExpr> exprs;

    public ReturningClause(List<ReturningExpr> exprs) {
        this.exprs = exprs;
    }
}
