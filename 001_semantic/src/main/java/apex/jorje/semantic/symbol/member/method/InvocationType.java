package apex.jorje.semantic.symbol.member.method;

/**
 * How a method is called: static methods with no receiver, constructors and private methods
 * without virtual dispatch (they are never overridden), all others by virtual dispatch.
 */
public enum InvocationType {
    STATIC,
    VIRTUAL,
    /**
     * Named after the JVM invokestatic, invokevirtual and invokespecial instructions.
     */
    SPECIAL
}
