package apex.jorje.semantic.symbol.member.method;

/**
 * Whether a statement or expression is an explicit constructor call, this(...) or super(...).
 */
public enum ConstructorCall {
    /**
     * NONE for every statement or expression that calls no constructor.
     */
    NONE,
    THIS,
    SUPER
}
