package apex.jorje.semantic.ast.expression;

/**
 * How the identifier that follows a reference is qualified: NONE for a bare name, STATIC after a
 * type name (Type.x), OBJECT after a value (expr.x).
 */
public enum IdentifierContext {
    /**
     * Call lookup and the static and instance checks of calls branch on this value.
     */
    NONE, STATIC, OBJECT
}
