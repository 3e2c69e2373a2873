package apex.jorje.data.soql;

import apex.jorje.data.ast.Expr;

/**
 * An Apex expression bound into a query with a colon.
 */
public final class ColonExpr {
    public final Expr expr;

    /**
     * Holds a parsed Apex AST expression, not SOQL. LimitExpr, OffsetExpr and ApexExpr all reuse
     * this type.
     */
    public ColonExpr(Expr expr) {
        this.expr = expr;
    }
}
