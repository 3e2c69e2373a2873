package apex.jorje.semantic.ast.visitor;

/* A scope for visitors that need no scope state */
public class NoopScope extends Scope {
    /**
     * A single shared instance; the private constructor prevents any others.
     */
    private static final NoopScope INSTANCE = new NoopScope();

    private NoopScope() {
    }

    public static NoopScope get() {
        return INSTANCE;
    }
}
