package apex.jorje.semantic.symbol.type;

/**
 * A standard type that wraps a Java class; a Java type of that class or a subclass is equivalent
 * to it.
 */
public interface WrapperTypeInfo extends StandardTypeInfo {
    /**
     * The wrapped class, or null when the type is compared by byte code name instead.
     */
    Class<?> getJavaType();
}
