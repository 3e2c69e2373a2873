/*
 * Holds the list of field-and-value bindings written in a BIND clause.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * The BIND clause.
 */
public final class BindClause {
    public final List<BindExpr> exprs;

    public BindClause(List<BindExpr> exprs) {
        this.exprs = exprs;
    }
}
