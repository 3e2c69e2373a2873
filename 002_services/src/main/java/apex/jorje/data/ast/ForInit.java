package apex.jorje.data.ast;

/**
 * One {@code name = expr} of a for loop header; {@code expr} may be null.
 */
public final class ForInit {

    public final Identifier name;
    /**
     * Plain null rather than Optional when absent, unlike most optional parts here.
     */
    public final Expr expr;

    public ForInit(Identifier name, Expr expr) {
        this.name = name;
        this.expr = expr;
    }
}
