package apex.jorje.semantic.ast.expression;

/**
 * Mutable per-expression flags set by the node that owns the expression.
 */
public class ExpressionOptions {
    /**
     * True for the store of a declaration's initializer (a local or a field being declared).
     */
    public boolean isInitialStore;
}
