package apex.jorje.data.soql;

import java.util.List;

/**
 * The USING clause of a FROM item.
 */
public final class SoqlUsingClause {
    /**
     * Items in the order given. The list is not copied.
     */
    public final List<UsingExpr> exprs;

    public SoqlUsingClause(List<UsingExpr> exprs) {
        this.exprs = exprs;
    }
}
