package apex.jorje.semantic.ast.expression;

/**
 * The kind of a boolean expression: a comparison of two values, or a short-circuit && or ||.
 */
public enum BooleanExpressionType {
    /**
     * COMPARISON covers every operator other than && and ||.
     */
    COMPARISON,
    AND,
    OR
}
