package apex.jorje.data.ast;

/**
 * One {@code if (expr) stmnt} or {@code else if (expr) stmnt} arm.
 */
public final class IfBlock {

    /**
     * Each arm pairs its own condition with the statement it guards.
     */
    public final Expr expr;
    public final Stmnt stmnt;

    public IfBlock(Expr expr, Stmnt stmnt) {
        this.expr = expr;
        this.stmnt = stmnt;
    }
}
