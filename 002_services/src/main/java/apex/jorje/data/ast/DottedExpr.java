package apex.jorje.data.ast;

/**
 * The receiver of a dotted chain, e.g. {@code foo()} in {@code foo().bar}.
 */
public final class DottedExpr {

    /**
     * Any expression may be the receiver, including another call or variable chain.
     */
    public final Expr expr;

    public DottedExpr(Expr expr) {
        this.expr = expr;
    }
}
