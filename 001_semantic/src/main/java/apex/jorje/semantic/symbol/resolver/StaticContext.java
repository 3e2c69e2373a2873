package apex.jorje.semantic.symbol.resolver;

/**
 * Whether the member being compiled (field, method or initializer) is static. Unset outside a
 * member.
 */
public class StaticContext {
    /**
     * Boxed so that unset (null) can be told apart from false; see exists.
     */
    private Boolean isStatic;

    public void set(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public void clear() {
        isStatic = null;
    }

    /**
     * False when unset.
     */
    public boolean get() {
        return isStatic != null && isStatic;
    }

    public boolean exists() {
        return isStatic != null;
    }
}
