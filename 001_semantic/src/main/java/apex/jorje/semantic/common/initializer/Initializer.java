package apex.jorje.semantic.common.initializer;

/**
 * Produces a value of type T for an input of type I, for example the method table of a type.
 */
public interface Initializer<T, I> {
    /**
     * May be called many times for one input; wrap in MemoizingInitializer to compute each input
     * once.
     */
    T get(I input);
}
