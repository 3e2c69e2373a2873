package apex.jorje.semantic.ast.expression;

/**
 * What a reference is used for: reading a value, storing into it, or calling a method on it. It
 * also picks the order in which dotted names are tried as type names.
 */
public enum ReferenceType {
    /**
     * Passed to ReferenceExpression when the qualifying names of a variable are resolved.
     */
    LOAD, STORE, METHOD
}
