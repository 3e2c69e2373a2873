package apex.jorje.semantic.common.initializer;

/**
 * Utility methods for creating and manipulating {@link Initializer} instances.
 *
 * NOTE: These methods do not do any initialization -- just creation. Methods that
 *       do initialization on their creations methods are responsible for taking care
 *       of their initialization.
 */
public class Initializers {

    private Initializers() {
        // Prevents instantiation
    }

    /**
     * Creates an {@link Initializer} that memoizes (caches) any value returned by a delegate passed.
     *
     * If the initializer is already memoized, returns itself.
     *
     * @param delegate The delegate that will maybe eventually create the value that will be cached.
     * @param <T> The type of the value.
     * @return The memoized version of the delegate (can be itself).
     */
    public static <T, I> Initializer<T, I> memoize(Initializer<T, I> delegate) {
        // Wrapping twice is avoided, so repeated calls return the same caching instance and the
        // delegate is never layered under two caches.
        return delegate instanceof MemoizingInitializer
                ? delegate
                : new MemoizingInitializer<T, I>(delegate);
    }

    /**
     * Creates an initializer that returns the instance provided as a value.
     */
    public static <T, I> Initializer<T, I> ofInstance(T instance) {
        // The same instance is handed back on every use, and a null instance is passed through
        // unchanged.
        return new OfInstanceInitializer<T, I>(instance);
    }
}
